/*
 * STAND-IN GAME SERVER (not the real game server): the game's announcement (游戏公告, the main menu)
 * and the support desk (联系客服, the mail system): a question is numbered, kept, and answered by a
 * mail in the 客服 box.
 */
package stubs.game;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class NoticeArea implements Area {
    static final short ANNOUNCEMENT = 131;
    static final short SUPPORT = 132;
    /** The kind of the answers: system mail (MailArea.box), listed in the client's 客服/系统 box (Action.onMailBox 18). */
    static final int MAIL_SUPPORT = 4;
    static final String[] CATEGORIES = {"BUG", "建议"};

    public void register(GameStandIn server) {
        server.on(ANNOUNCEMENT, NoticeArea::announcement);
        server.on(SUPPORT, NoticeArea::support);
    }

    /** No payload; String text: when the server opened, who is online, how many questions are open. */
    static void announcement(Session s, In req, Out reply) {
        List<String> questions = questions(s.world);
        reply.writeString("本服于" + new SimpleDateFormat("MM月dd日HH:mm").format(new Date(s.world.startTime))
                + "开放，当前在线" + s.world.online(0).size() + "人，客服已收到" + questions.size() + "条反馈。");
    }

    /** int category (0 BUG, 1 建议), String text; byte status, String message. */
    static void support(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int category = req.readInt();
        String text = req.readString().trim();
        if (category < 0 || category >= CATEGORIES.length) {
            reply.writeError("请选择问题类别");
            return;
        }
        if (text.isEmpty()) {
            reply.writeError("请输入问题内容");
            return;
        }
        List<String> questions = questions(s.world);
        questions.add(r.name + ": " + text);
        s.world.sendMail(0, "客服", r.id, MAIL_SUPPORT, "回复：" + CATEGORIES[category] + "（第" + questions.size() + "号）",
                "我们已收到您的" + CATEGORIES[category] + "反馈：" + text);
        reply.writeByte(0).writeString("您的" + CATEGORIES[category] + "反馈已提交，编号" + questions.size() + "，客服将以邮件回复。");
    }

    @SuppressWarnings("unchecked")
    static List<String> questions(World w) {
        return (List<String>) w.extras.computeIfAbsent("support.questions", k -> new ArrayList<String>());
    }
}
