/*
 * Runs the UC account login form and its four commands. Login checks both fields, then login()
 * marks the panel busy, opens a ProgressScreen and starts a new UserSession whose
 * AccountLoginRequester holds the name, password and kind. startLogin is the success path: it
 * stores the server id, records the history entry, and then either answers SdkManager.sink or
 * finishes through onLoginSuccess. Back answers a waiting sink with a user exit and otherwise
 * closes the panel. The static helpers expose the busy flag, session and account field to other
 * classes of the package.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * SDK 登录界面
 *
 * <p>SdkManager.startTask 打开它；会话过期（错误码 11）时也再次打开它，这时
 * SdkManager.sink 等着登录结果。输入 UC账号和密码登录（AccountLoginRequester 处理应答），
 * 可从登录历史选择账号（ListScreen），可查看密码找回方式（RecoveryScreen）。
 * 登录成功后记入登录历史；有 sink 时交给 sink，否则关闭 SDK 界面回到游戏。</p>
 */
public final class LoadingPanel extends BaseScreen implements CommandListener {

    /** 登录方式：UC账号 */
    public static final int KIND_ACCOUNT = 1;

    /** 登录失败的 ErrorScreen 返回到这里 */
    public Displayable parentScreen;

    /** 登录方式，登录历史按它分组 */
    public int type = KIND_ACCOUNT;

    private Form form;

    private TextField accountField;

    private TextField passwordField;

    private Command loginCommand = new Command("登录", Command.OK, 1);

    private Command historyCommand = new Command("登录历史", Command.SCREEN, 2);

    private Command recoveryCommand = new Command("找回密码", Command.SCREEN, 3);

    private Command backCommand = new Command("返回", Command.BACK, 4);

    private ListScreen historyScreen = null;

    private RecoveryScreen recoveryScreen = null;

    private UserSession session = null;

    public LoadingPanel(Display display, Displayable previous) {
        super(display, previous);
        form = new Form("UC账号登录");
        accountField = new TextField("UC账号", "", 20, TextField.ANY);
        passwordField = new TextField("密码", "", 20, TextField.PASSWORD);
        form.append(accountField);
        form.append(passwordField);
        form.addCommand(loginCommand);
        form.addCommand(historyCommand);
        form.addCommand(recoveryCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        // The form itself is the return screen until a caller sets another one.
        parentScreen = form;
    }

    public final Displayable getScreen() {
        return form;
    }

    /**
     * 账号为空时填入该登录方式最近一次登录的账号。
     */
    protected final void onShow() {
        if (accountField.getString().length() == 0) {
            LoginInfo last = LoginHisDao.getFirstByType(type);
            if (last != null) {
                accountField.setString(last.account);
            }
        }
    }

    protected final void onHide() {
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == loginCommand) {
            // Only the account is trimmed, and the password goes out exactly as typed. An empty
            // value in either field stops the login before any request is made.
            String userName = accountField.getString().trim();
            String password = passwordField.getString();
            if (userName.length() == 0 || password.length() == 0) {
                showError("登录", "请输入UC账号和密码");
                return;
            }
            login(this, userName, password, type);
        } else if (command == historyCommand) {
            showHistory();
        } else if (command == recoveryCommand) {
            // The recovery screen is built once, returns to this form and is reused on later
            // presses.
            if (recoveryScreen == null) {
                recoveryScreen = new RecoveryScreen(display, form);
            }
            recoveryScreen.show();
        } else if (command == backCommand) {
            SdkManager sdk = SdkManager.getInstance();
            ResultListener sink = sdk.sink;
            if (sink != null) {
                // 重新登录被放弃：等着的流程得到“用户退出”。
                sdk.sink = null;
                sink.onResult(SdkEvent.userExit(null));
                return;
            }
            close();
        }
    }

    private void showHistory() {
        Vector history = LoginHisDao.listByType(type);
        // A null history and an empty one are both reported with an error instead of opening an
        // empty list.
        if (history == null || history.size() == 0) {
            showError("登录历史", "没有登录记录");
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < history.size(); i++) {
            String account = ((LoginInfo) history.elementAt(i)).account;
            // Each list item holds the account as both of its two elements. For example, accounts
            // a and b give [[a, a], [b, b]].
            Vector item = new Vector();
            item.addElement(account);
            item.addElement(account);
            items.addElement(item);
        }
        if (historyScreen == null) {
            // The list screen is made once. Later calls refresh it with the new items, index 0 and
            // a new ServerNameSetter bound to this panel.
            historyScreen = new ListScreen(display, form, items, 0, new ServerNameSetter(this));
        } else {
            historyScreen.refresh(items, 0, new ServerNameSetter(this));
        }
        historyScreen.show();
    }

    /**
     * 登录成功后：记下会话的服务器号和登录历史；有 sink 时把结果交给它，否则结束登录。
     */
    public final void startLogin(int kind, String userName, int serverId) {
        // session is the one that login created, so this must follow a login call on this same
        // panel.
        session.serverId = serverId;
        LoginHisDao.addLoginHis(new LoginInfo(kind, userName));
        SdkManager sdk = SdkManager.getInstance();
        ResultListener sink = sdk.sink;
        // The sink is cleared before it is called, so this panel hands it exactly one result.
        if (sink != null) {
            sdk.sink = null;
            sink.onResult(SdkEvent.ok(null));
            return;
        }
        onLoginSuccess(this);
    }

    static void login(LoadingPanel s, String userName, String password, int kind) {
        AccountLoginRequester requester = new AccountLoginRequester(s);
        requester.zoneId = kind;
        requester.userName = userName;
        requester.password = password;
        // The busy flag is raised before the progress screen opens. Each attempt replaces any
        // earlier session with a fresh UserSession.
        s.active = true;
        new ProgressScreen(s.display, s.form, "正在登录...", new FlagResetter(s)).show();
        s.session = new UserSession();
        s.session.login(userName, password, requester);
    }

    /**
     * 登录完成：关闭 SDK 界面，游戏的回调得到成功。登录结果已让流程接着去支付
     * （ConditionalCallback 打开了充值界面，renderer 不为空）时界面留给支付。
     */
    static void onLoginSuccess(LoadingPanel s) {
        SdkManager sdk = SdkManager.getInstance();
        if (sdk.renderer == null) {
            sdk.closeWith(SdkEvent.ok(null));
        }
    }

    /**
     * These static accessors give other classes of the package the panel's busy flag, session and
     * account field.
     */
    static boolean isBusy(LoadingPanel s) {
        return s.active;
    }

    static void clearBusy(LoadingPanel s) {
        s.active = false;
    }

    static UserSession getAccountInfo(LoadingPanel s) {
        return s.session;
    }

    static TextField getInputField(LoadingPanel s) {
        return s.accountField;
    }
}
