/*
 * STAND-IN GAME SERVER (not the real game server): a login account and its roles. An account is
 * registered by its first login; later logins must give the same password.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class Account {
    final String name;
    final String password;
    final List<Role> roles = new ArrayList<Role>();

    Account(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
