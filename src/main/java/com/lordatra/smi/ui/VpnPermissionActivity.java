/*
 * Asks Android for VPN consent through VpnService.prepare and acts on the user's answer. onCreate
 * picks the request code from whether the launch intent carried extras. onResume then calls
 * showVPNDialog, which opens the system consent screen, or reports success straight away when
 * consent already exists. onActivityResult closes the flow: the init code just finishes, while the
 * start code either reports failure to SmiController or starts the service through SmiVPNHandler.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.internal.SmiController;
import com.lordatra.smi.util.PreferenceStore;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.SmiSessionManager;

public class VpnPermissionActivity extends Activity {

    /**
     * Request codes for startActivityForResult. The one stored in mTypeVpnProfile comes back as
     * requestCode and picks the branch in onActivityResult.
     */
    private final static int START_VPN_PROFILE = 70;
    private final static int INIT_VPN_PROFILE = 71;
    /**
     * Set once in onCreate and reused for every consent request made by this instance.
     */
    private int mTypeVpnProfile;


    /**
     * Keeps showLordatraDialog from showing its dialog more than once per activity instance.
     */
    private boolean hasShown = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);

        Bundle extras = getIntent().getExtras();
        // The character comparison is true only when extras exist. Extras select INIT_VPN_PROFILE;
        // no extras select START_VPN_PROFILE.
        if ((extras != null ? 'F' : 'C') != 'C') {
            // guard counters shared with decodeString
            int nextGuard = guardIndex + 87;
            guardCounter = nextGuard % 128;
            decodeString(0, '\u96b5', 7).intern();
            decodeString(7, '\0', 13).intern();
            mTypeVpnProfile = INIT_VPN_PROFILE;
        } else {
            decodeString(0, '\u96b5', 7).intern();
            decodeString(20, '\ud439', 18).intern();
            mTypeVpnProfile = START_VPN_PROFILE;
            int endGuard = guardIndex + 89;
            guardCounter = endGuard % 128;
            if (endGuard % 2 == 0) {
                throw new NullPointerException();
            }
        }
    }

    @Override
    public void onResume() {
        int nextGuard = guardIndex + 1;
        guardCounter = nextGuard % 128;
        super.onResume();
        String message;
        if (nextGuard % 2 != 0) {
            decodeString(0, '\u96b5', 7).intern();
            message = decodeString(64, '\u822c', 29);
        } else {
            decodeString(0, '\u96b5', 63).intern();
            message = decodeString(29, '\u822c', 63);
        }
        message.intern();

        // Runs on every resume, so coming back to the activity starts another consent check.
        showVPNDialog();

        int endGuard = guardCounter + 9;
        guardIndex = endGuard % 128;
        if (endGuard % 2 != 0) {
            throw new NullPointerException();
        }
    }

    private void showLordatraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String dialogTitle = getString(R.string.smi_vpn_dialog_title);
        String dialogMessage = getString(R.string.smi_vpn_dialog_message);

        // A stored title replaces the resource title only when it is present and non-empty. A
        // missing, null or empty value keeps the string from resources.
        if (PreferenceStore.contains(decodeString(207, '\uf953', 20).intern())) {
            int nextGuard = guardCounter + 55;
            guardIndex = nextGuard % 128;
            String dialogTitleTemp = PreferenceStore.getString(decodeString(207, '\uf953', 20).intern(), null);
            if (dialogTitleTemp != null && !dialogTitleTemp.isEmpty()) {
                int innerGuard = guardIndex + 39;
                guardCounter = innerGuard % 128;
                dialogTitle = dialogTitleTemp;
            }
        }


        // Same override rule as the title, applied to the dialog message.
        if ((PreferenceStore.contains(decodeString(227, '\0', 22).intern()) ? '.' : '\'') == '.') {
            String warningMsgTemp = PreferenceStore.getString(decodeString(227, '\0', 22).intern(), null);
            if (warningMsgTemp != null && !warningMsgTemp.isEmpty())
                dialogMessage = warningMsgTemp;
        }

        builder
                .setTitle(dialogTitle)
                .setMessage(dialogMessage);

        // The button re-enters the consent flow instead of simply closing the dialog.
        builder.setPositiveButton(decodeString(249, '\u6ea7', 2).intern(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        showVPNDialog();
                    }
                });
        // With no cancel option, the user can leave the dialog only through the button.
        builder.setCancelable(false);
        if ((hasShown ? ']' : ' ') != ']') {

            hasShown = true;
            builder.create().show();
        }
    }

    private void showVPNDialog() {
        int nextGuard = guardIndex + 45;
        guardCounter = nextGuard % 128;
        Intent intent;
        if (nextGuard % 2 == 0) {
            decodeString(1, '\u96b5', 2).intern();
            decodeString(26, '\u19b3', 126).intern();
            // prepare returns an Intent for the system consent screen, or null when this app
            // already holds VPN consent.
            intent = VpnService.prepare(this);
        } else {
            decodeString(0, '\u96b5', 7).intern();
            decodeString(93, '\u19b3', 22).intern();
            intent = VpnService.prepare(this);
        }
        // a null intent means the VPN permission is already granted
        if ((intent != null ? 'X' : ']') == 'X') {
            try {
                // SINGLE_TOP and CLEAR_TOP reuse an existing consent screen instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, mTypeVpnProfile);
                return;
            }catch (ActivityNotFoundException  exp) {
                decodeString(0, '\u96b5', 7).intern();
                decodeString(115, '\0', 29).intern();
                SmiController.getInstance().sendMessage(decodeString(115, '\0', 29).intern());
                SmiController.getInstance().fail(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                finish();
            }
        } else if (!isFinishing()) {
            onActivityResult(mTypeVpnProfile, RESULT_OK, null);
        }
        int endGuard = guardIndex + 39;
        guardCounter = endGuard % 128;
        if (endGuard % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Static state shared by every call to decodeString and by the counters updated in the
     * lifecycle methods.
     */
    private static long xorKey = 8232294281981708060L;
    private static int guardCounter = 1;
    private static int guardIndex;
    private static char[] encodedChars = {};

    // Decodes an obfuscated string stored in encodedChars
    private static String decodeString(int offset, char xorMask, int length) {
        // Returns an empty string when offset plus length runs past the array. For example, offset
        // 7 with length 13 needs at least 20 entries.
        if (encodedChars.length < offset + length) return "";
        int innerGuard = guardCounter + 81;
        guardIndex = innerGuard % 128;
        char[] decodedChars;
        if ((innerGuard % 2 != 0 ? 1 : 0) != 1) {
            decodedChars = new char[length];
            innerGuard = 0;
        } else {
            decodedChars = new char[length];
            innerGuard = 1;
        }
        while (true) {
            if (!((innerGuard < length ? '.' : Character.MIN_SURROGATE) == '.')) {
                break;
            }
            int moduloInner = guardIndex;
            moduloInner = moduloInner + 1;
            guardCounter = moduloInner % 128;
            int process = moduloInner % 2;
            // Each output char is the stored char XORed with index times xorKey and with xorMask,
            // then cast to char. At index 0 the product is zero, so only the mask applies.
            decodedChars[innerGuard] = (char) (encodedChars[offset + innerGuard] ^ innerGuard * xorKey ^ xorMask);
            innerGuard++;
        }
        return new String(decodedChars);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        int nextGuard = guardCounter + 53;
        guardIndex = nextGuard % 128;
        int temp = nextGuard % 2;
        super.onActivityResult(requestCode, resultCode, data);
        // An INIT request finishes without starting the service, whatever the result code is.
        if ((requestCode == INIT_VPN_PROFILE ? 68 : 84) == 68) {
            int resultGuard = guardIndex + 41;
            guardCounter = resultGuard % 128;
            if (resultGuard % 2 == 0) {
                decodeString(0, '\u96b5', 6).intern();
                decodeString(6415, '\0', 42).intern();
            } else {
                decodeString(0, '\u96b5', 7).intern();
                decodeString(144, '\0', 19).intern();
            }
            finish();
            return;
        }
        if ((requestCode == START_VPN_PROFILE ? 30 : '+') == 30) {
            decodeString(0, '\u96b5', 7).intern();
            decodeString(163, '\0', 20).intern();
            // -1 is Activity.RESULT_OK. Any other code, such as RESULT_CANCELED when the user
            // declines, goes to the controller as a failure.
            if ((resultCode != -1 ? 'e' : '^') == 'e') {
                SmiController.getInstance().sendMessage(decodeString(183, '\0', 24).intern());
                SmiController.getInstance().fail(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                finish();
            } else {
                // The service starts only while a session exists. With no session the activity
                // just finishes.
                if (SmiSessionManager.getInstance().getSession() != null) {
                    Intent startIntent = SmiVPNHandler.getStartIntent(getApplicationContext());
                    SmiVPNHandler.startSmiService(getApplicationContext(), startIntent);
                }
                finish();
            }
        }
    }
}
