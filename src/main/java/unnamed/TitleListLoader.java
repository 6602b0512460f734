/*
 * Handles the SDK result that carries the recharge type list, ignoring it unless the
 * RechargeScreen is busy. It clears the busy flag and reloads the screen info either way. A
 * failure shows an error whose dialog closes the screen. A success replaces owner.types with the
 * event's Vector and selects the previously selected index again.
 */
package unnamed;

import java.util.Vector;

final class TitleListLoader implements ResultListener {
    final RechargeScreen owner;

    TitleListLoader(RechargeScreen owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent x) {
        if (!RechargeScreen.isBusy(this.owner)) {
            return;
        }
        RechargeScreen.clearBusy(this.owner);
        RechargeScreen.reloadInfo(this.owner);
        if (!x.success) {
            ((BaseScreen) this.owner).showError("", x.msg, new ListCloseListener(this));
            return;
        }
        // The index is taken before types is replaced; if nothing was selected, index 0 is used.
        int selectedIndex = 0;
        if (RechargeScreen.getSelectedType(this.owner) != null) {
            selectedIndex = RechargeScreen.getSelectedType(this.owner).typeIndex;
        }

        this.owner.types = (Vector) x.data;
        this.owner.selectType(selectedIndex);
    }
}
