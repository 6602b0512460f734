/*
 * STAND-INS launcher, not part of the game: starts the stand-in game server (stubs.game, port 7070)
 * and the stand-in SDK sign-in and billing services (stubs.sdk, port 8780) on 127.0.0.1, then
 * hands the remaining arguments to MicroEmulator's window (org.microemu.app.Main), so that one
 * command runs the game against them. With "--no-emulator" it only runs the stand-ins.
 */
package stubs;

import stubs.game.GameStandIn;
import stubs.sdk.SdkStandIn;

public final class StandIns {
    public static void main(String[] args) throws Exception {
        new GameStandIn(7070).start();
        SdkStandIn.main(new String[] {"8780"});
        if (args.length > 0 && "--no-emulator".equals(args[0])) {
            return;
        }
        org.microemu.app.Main.main(args);
    }

    private StandIns() {
    }
}
