/*
 * STAND-IN GAME SERVER (not the real game server): a login account and its roles. An account is
 * registered by its first login; later logins must give the same password (or the one it was changed to, 更改密码). A guest account (the
 * handset's, no password) is renamed when the guest registers.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class Account {
    String name;
    String password;
    /** The text sent with form 40 after a login on a new server (SessionArea.stringRequest). */
    String transferText;
    final List<Role> roles = new ArrayList<Role>();

    Account(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
