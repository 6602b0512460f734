/*
 * Matches a stored login record to a given one when both account and kind are equal; addLoginHis
 * uses it to find the entry to replace.
 */
package unnamed;

final class LoginHisMatcher implements BeanMatcher {
    private final LoginInfo clientTool;

    LoginHisMatcher(LoginInfo clientTool) {
        this.clientTool = clientTool;
    }

    public final boolean sameAs(final Bean bean) {
        final LoginInfo his = (LoginInfo)bean;
        // equals is called on the stored record's account, so that value must not be null.
        return his.account.equals(clientTool.account)
                && his.kind == clientTool.kind;
    }
}
