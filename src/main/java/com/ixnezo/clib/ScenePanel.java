/*
 * Models a scene panel with four named keys and wraps the native calls that mark the panel lost
 * and set a key's name. getKeyRules joins the key-to-rule mapping from LinkageManager with the
 * current rule list and drops rule ids that no longer exist. getKeyDefaultName supplies a
 * localized fallback name for each key position, and getDefaultData builds a fixed sample panel.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;

import java.util.ArrayList;
import java.util.List;

public class ScenePanel {
    public static final int SCENEPANEL_LOSS = 1;
    public static final int SCENEPANEL_RECOVER = 0;
    public static final byte ACT_SC_SET_LOSS = 1;
    public static final int KEY_ACCOUNT = 4;
    public static final int NAME_MAX_LEN = 6;
    public static final byte BATTARY_FULL = 102;
    public static final byte BATTARY_LOW = 103;
    public byte abc_battery;
    public byte hw_ver;
    public boolean is_loss;
    public boolean is_low_battery;
    public ScenePanelKey[] keys;
    public byte soft_ver_mar;
    public byte soft_ver_min;
    public byte soft_ver_rev;
    public int svn;

    public ScenePanel() {
    }

    public static ScenePanel getDefaultData() {
        ScenePanel mScenePanel = new ScenePanel();
        mScenePanel.is_low_battery = false;
        mScenePanel.abc_battery = 78;
        // Builds four keys, matching KEY_ACCOUNT. Key 0's name is exactly NAME_MAX_LEN characters
        // long, key 2 is invalid and key 3 has an empty name.
        mScenePanel.keys = new ScenePanelKey[4];
        mScenePanel.keys[0] = new ScenePanelKey();
        mScenePanel.keys[0].valid = true;
        mScenePanel.keys[0].name = "开机开开机开";
        mScenePanel.keys[1] = new ScenePanelKey();
        mScenePanel.keys[1].valid = true;
        mScenePanel.keys[1].name = "关机关机";
        mScenePanel.keys[2] = new ScenePanelKey();
        mScenePanel.keys[2].valid = false;
        mScenePanel.keys[2].name = "开机开开机开";
        mScenePanel.keys[3] = new ScenePanelKey();
        mScenePanel.keys[3].valid = true;
        mScenePanel.keys[3].name = "";
        return mScenePanel;
    }

    public static int setLoss(int handle, int lost) {
        // The literal 1 is the value of ACT_SC_SET_LOSS; lost is passed through, and
        // SCENEPANEL_LOSS and SCENEPANEL_RECOVER are the values defined for it.
        return CLib.ClHmScenePanelCtrl(handle, (byte)1, lost);
    }

    public static int setKey(int handle, byte keyid, String name) {
        // The name goes to native code as given; nothing here limits it to NAME_MAX_LEN.
        return CLib.ClHmScenePanelSetKey(handle, keyid, name);
    }

    public static ArrayList<Integer> getKeyRules(long curHost, long dev_sn, int key_id) {
        ArrayList<Integer> rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(curHost, dev_sn, key_id);
        List<LinkageRuleExport> rules = LinkageManager.getInstance().getRules();
        // When no rules are loaded at all, every mapped id counts as stale, and the method returns
        // null rather than an empty list.
        if (rules == null || rules.size() == 0) {
            rulesId = null;
        }

        if (rulesId != null && rulesId.size() != 0) {
            Log.Activity.d("ScenePanel --> rulesId.size() = " + rulesId.size() + ", rules" + ".size() = " + rules.size());

            // Prunes rulesId in place and keeps only ids that match some rule's ruleId. Example:
            // with ids [3, 7, 9] and rules 3 and 9, id 7 is removed at j = 1, j returns to 1 after
            // the decrement and increment, and 9 is checked there.
            for(int j = 0; j < rulesId.size(); ++j) {
                boolean isExit = false;

                for(int i = 0; i < rules.size(); ++i) {
                    if (rules.get(i).ruleId == rulesId.get(j).intValue()) {
                        isExit = true;
                        break;
                    }
                }

                if (!isExit) {
                    // remove(int) removes by index here; passing an Integer would pick the
                    // remove-by-value overload instead.
                    rulesId.remove(j);
                    // stay on the same index, the next element has shifted into it
                    j--;
                }
            }

            return rulesId;
        } else {
            // When the manager returned null or an empty list, that value is returned unchanged.
            return rulesId;
        }
    }

    public static String getKeyDefaultName(Context context, int keyId) {
        String keyName;
        // Positions 0 to 3 map to the top, right, bottom and left key strings; any other id gets
        // an empty name.
        switch (keyId) {
            case 0:
                keyName = context.getString(R.string.rf_hm_his_top_key);
                break;
            case 1:
                keyName = context.getString(R.string.rf_hm_his_right_key);
                break;
            case 2:
                keyName = context.getString(R.string.rf_hm_his_bottom_key);
                break;
            case 3:
                keyName = context.getString(R.string.rf_hm_his_left_key);
                break;
            default:
                keyName = "";
        }

        return keyName;
    }
}
