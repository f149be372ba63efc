/*
 * Registers the device, logs the user in and out against a server whose host comes from the stored
 * registration data, and keeps that registration data in an encrypted file in app-private storage.
 * register and login each fill a DataHandler, turn it into JSON with Gson and hand it to
 * HTTPManager with a URL made from registerDomain and Config.AUTH_PATH. The static settings
 * methods share one static Context, so an AuthManager must be constructed before any of them is
 * called. Reading or checking the settings first migrates an older plain serialized file into the
 * encrypted one. Every error branch calls CrashManager.getInstance(), which needs
 * CrashManager.initialize() to have run.
 */
package com.miviza.wounddesk.android.managers;

import android.app.Activity;
import android.content.Context;

import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.Config;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.security.DeviceID;
import com.miviza.wounddesk.android.security.MCrypt;
import com.miviza.wounddesk.android.utils.DeviceUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.NetworkUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.vo.RegisterVO;
import com.miviza.wounddesk.android.vo.UserVO;
import com.google.gson.Gson;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

public class AuthManager {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    private static final String registerFileName = "device_reg.dat";
    /**
     * The older format holds plain serialized objects. Its presence alone makes
     * existRegisterSettings and getRegisterSettings start a migration.
     */
    private static String oldSettingsFileName = "account_settings.txt";

    private static final String logTag = LogUtils.makeLogTag(AuthManager.class);


    // ------------------------------------------------------------------------
    // Application fields
    // ------------------------------------------------------------------------
    private static Context context;
    /**
     * Gson uses default settings, so fields left null in a DataHandler are omitted from the JSON
     * that is sent. Each constructor call replaces this shared instance.
     */
    private static Gson gson;

    // ------------------------------------------------------------------------
    // Access Types
    // ------------------------------------------------------------------------
    public static final String PUT_REGISTER = "register";
    /**
     * Register, login and logout all post to a URL built from registerDomain and Config.AUTH_PATH,
     * so this tag value is what tells the requests apart in the JSON body.
     */
    public static final String PUT_LOGIN = "login";
    public static final String PUT_LOGOUT = "logout";
    public static final String GET_TEAM_DATA = "get_team_data";
    public static final String GET_PATIENTS_DATA = "get_patients_data";


    // ========================================================================
    // Constructor
    // ========================================================================
    public AuthManager(final Context context) {
        LogUtils.LOGD(logTag, "*** AuthManager() ***");

        // This writes the static field, so every AuthManager shares one Context. The last
        // constructor or register call decides which Context the static methods use; login does
        // not change it.
        this.context = context;
        gson = new Gson();
    }

    // ========================================================================
    // Register
    // ========================================================================
    public void register(final Context context) {
        // The Context must be an Activity, because it is cast for the connectivity check. When
        // offline the method returns before anything is stored or sent.
        LogUtils.LOGD(logTag, "--- register() ---");

        // If no network, no nothing.
        if (!NetworkUtils.isConnected(context, (Activity) context, true)) return;
        // This is set only after the network check, so an offline call keeps the previous Context.
        this.context = context;

        // The RegisterVO held by App is sent as register_data. id, secret and user_data stay null
        // and are left out of the JSON.
        RegisterVO registerVO = App.getRegisterVO();
        DataHandler dataHandler = new DataHandler();
        dataHandler.country = DeviceUtils.getCountryName(context);
        dataHandler.device_id = DeviceID.getID(context);
        dataHandler.tag = PUT_REGISTER;
        dataHandler.register_data = registerVO;

        String jsonOut = gson.toJson(dataHandler);

        String path_to_script = "";

        // Build flavor check (this build is the international flavor).
        if ("international".equals("france")) {
            path_to_script = "https://" + App.getRegisterVO().registerDomain + "/app" + Config.AUTH_PATH;
        } else {
            // The host is the registerDomain of the data being registered, so it must be filled in
            // before this call. String concatenation would turn a null domain into the text
            // "null".
            path_to_script = "https://" + App.getRegisterVO().registerDomain + Config.AUTH_PATH;
        }

        try {
            if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException
            // The request is handed to HTTPManager and this method reads no result, so any
            // response is handled there.
            HTTPManager.register(context,
                    HTTPManager.POST_REGISTRATION_DATA,
                    path_to_script,
                    jsonOut,
                    context.getString(R.string.msg_progress_register),
                    null,
                    null,
                    context.getString(R.string.msg_error_failed_register),
                    null,
                    true);
        } catch (IOException e) {
            LogUtils.LOGE(logTag, "!!! Error IOException: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
        }
    }



    //*********************************************************************
    // This was the older system of storing register data.
    public static RegisterVO getRegisterSettingsOld() {
        // Reads objects in turn from the old file and returns the first RegisterVO, skipping any
        // other objects before it. readObject marks the end of the stream with EOFException, not
        // null. So a file without a RegisterVO ends in the EOFException branch and the method
        // returns null, just as it does when the file is missing or unreadable.
        LogUtils.LOGD(logTag, "--- getOldRegisterSettings() ---");

        ObjectInputStream input = null;

        try {
            // When the file is absent, openFileInput throws FileNotFoundException, an IOException,
            // and input stays null.
            FileInputStream fileIn = context.openFileInput(oldSettingsFileName);
            input = new ObjectInputStream(fileIn);
            Object obj = null;

            while ((obj = input.readObject()) != null) {
                if (obj instanceof RegisterVO) {
                    LogUtils.LOGD(logTag, "-   RegisterVO Data: " + obj.toString());
                    // The stream is closed here because this return skips the shared close below.
                    input.close();
                    return (RegisterVO) obj;
                }
            }
        } catch (EOFException ex) {
            CrashManager.getInstance().sendException(ex);
            LogUtils.LOGE(logTag, "!!! ERROR: End of file reached.");
        } catch (IOException | ClassNotFoundException ex) {
            LogUtils.LOGE(logTag, "!!! Error IOException: " + ex.getMessage());
            CrashManager.getInstance().sendException(ex);
        }

        // input is non-null only if the ObjectInputStream was built, so only a stream that exists
        // is closed.
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
                LogUtils.LOGE(logTag, "!!! Error IOException: " + ex.getMessage());
                CrashManager.getInstance().sendException(ex);
            }
        }
        return null;
    } // static RegisterVO getOldRegisterSettings() ----------------------------

    /**
     * Check if old register settings exist.
     *
     * @return true if old register settings exist
     */
    public static boolean existRegisterSettingsOld() {
        LogUtils.LOGD(logTag, "--- existOldRegisterSettings() ---");
        // getFileStreamPath resolves the name in the app's private files directory, the same place
        // openFileInput and openFileOutput use.
        File file = context.getFileStreamPath(oldSettingsFileName);

        if (file.exists()) return true;

        return false;
    } // static boolean existOldRegisterSettings() -----------------------------
    //*********************************************************************

    //*********************************************************************
    // This saves encrypted registerVO object.

    /**
     * Save registration settings.
     *
     * @param restart If true launch login activity.
     */
    public static void setRegisterSettings(boolean restart) {
        // Encrypts App.getRegisterVO() and writes it, replacing any earlier file, because
        // MODE_PRIVATE opens it for overwrite. App must hold the data before this call.
        LogUtils.LOGD(logTag, "--- setRegisterSettings() ---");

        try {
            FileOutputStream fileOut = context.openFileOutput(
                    registerFileName, Context.MODE_PRIVATE);

            // Only the first 16 bytes of getKey() are used, which gives a 128-bit AES key. getKey
            // builds exactly 16 characters, so the default encoding yields at least 16 bytes.
            SecretKeySpec sks = new SecretKeySpec(getKey(), 0, 16, "AES/ECB/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            // SealedObject serializes the data and encrypts it with this cipher. The
            // CipherOutputStream below then encrypts that result again with the same cipher.
            // getRegisterSettings undoes both layers, so a change on either side needs the
            // matching change on the other.
            SealedObject sealedObject = new SealedObject(App.getRegisterVO(), cipher);
            CipherOutputStream cos = new CipherOutputStream(fileOut, cipher);
            ObjectOutputStream output = new ObjectOutputStream(cos);

            output.writeObject(sealedObject);
            // Closing the stream chain makes the cipher write its final padded block and then
            // closes the file. Without the close, the file would be cut short.
            output.close();

            // When restart is true, the stored Context must be an Activity or the cast fails. The
            // login screen opens only after a successful write, because an exception skips this
            // line.
            if (restart) App.showActivityLogin((Activity)context);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IOException | InvalidKeyException | IllegalBlockSizeException ex) {
            // Failures are only logged and reported, and the caller gets no signal of them.
            LogUtils.LOGE(logTag, "!!! Error Exception C: " + ex.getMessage());
            CrashManager.getInstance().sendException(ex);
        }

    } // static void setRegisterSettings(boolean restart) ---------------------

    /**
     * Load registration settings.
     *
     * @return RegisterVO
     */
    public static RegisterVO getRegisterSettings() {
        // Returns the decrypted RegisterVO, or null on any caught failure, including a missing
        // file. Old-format settings are migrated first, so that the file read below holds them.
        LogUtils.LOGD(logTag, "--- getRegisterSettings() ---");

        if (existRegisterSettingsOld()) {
            LogUtils.LOGD(logTag, "-   old settings exist...");
            transferOldToNewSettings();
        }

        // The key comes from the device ID through getKey. A file written under a different device
        // ID is therefore read with a different key.
        SecretKeySpec sks = new SecretKeySpec(getKey(), 0, 16, "AES/ECB/PKCS5Padding");

        try {
            FileInputStream fileIn = context.openFileInput(registerFileName);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            CipherInputStream cis = new CipherInputStream(fileIn, cipher);
            ObjectInputStream input = new ObjectInputStream(cis);

            // CipherInputStream removes the outer stream layer, and getObject then removes the
            // inner SealedObject layer.
            SealedObject sealedObject = (SealedObject) input.readObject();
            RegisterVO obj = (RegisterVO) sealedObject.getObject(cipher);
            fileIn.close();

            LogUtils.LOGD(logTag, "-   RegisterVO Data: " + obj.toString());
            return obj;

        } catch (NoSuchAlgorithmException | IOException | NoSuchPaddingException | InvalidKeyException ex) {
            LogUtils.LOGE(logTag, "!!! Error Exception A: " + ex.getMessage());
            CrashManager.getInstance().sendException(ex);
        } catch (ClassNotFoundException | IllegalBlockSizeException | BadPaddingException ex) {
            LogUtils.LOGE(logTag, "!!! Error Exception B: " + ex.getMessage());
            CrashManager.getInstance().sendException(ex);
        }
        return null;

    } // static RegisterVO getRegisterSettings() -------------------------------

    /**
     * Check if register settings exist.
     *
     * @return true if register settings exist
     */
    public static boolean existRegisterSettings() {
        // Returns true whenever the old file exists, even if migration found no readable
        // RegisterVO and kept that file. In that case getRegisterSettings may return null, and
        // login sends the user to register.
        LogUtils.LOGD(logTag, "--- existRegisterSettings() ---");

        if (existRegisterSettingsOld()) {
            LogUtils.LOGD(logTag, "--- old settings exist...");
            transferOldToNewSettings();
            return true;
        }
        File file = context.getFileStreamPath(registerFileName);
        if (file.exists()) return true;

        return false;
    } // static boolean existRegisterSettings()---------------------------------

    /**
     * Clear register settings and the logged-in flag.
     */
    public static void clearRegisterSettings() {
        // Only the encrypted file is deleted. An old-format file, if present, still makes
        // existRegisterSettings return true, and the RegisterVO in App is left as it is.
        LogUtils.LOGD(logTag, "--- clearRegisterSettings() ---");
        PrefUtils.setLoggedin(context, false);
        File file = context.getFileStreamPath(registerFileName);
        file.delete();
    } // static void clearRegisterSettings() ----------------------------------

    /**
     * Transfer old register settings to new settings.
     */
    private static void transferOldToNewSettings() {
        LogUtils.LOGD(logTag, "--- transferOldToNewSettings() ---");
        // App's RegisterVO is replaced before setRegisterSettings runs, because that method seals
        // whatever App currently holds.
        RegisterVO registerVO = getRegisterSettingsOld();
        // An old file that holds no readable settings is kept, and nothing is saved in its place.
        if (registerVO == null) return;
        App.setRegisterVO(registerVO);
        setRegisterSettings(false);

        // setRegisterSettings reports no failure, so once a RegisterVO was read the old file is
        // deleted whether or not the encrypted write succeeded.
        File file = context.getFileStreamPath(oldSettingsFileName);
        file.delete();
        LogUtils.LOGD(logTag, "-   Old file deleted...");

    } // static void transferOldToNewSettings() --------------------------------

    /**
     * Get encryption key.
     *
     * @return Encryption key
     */
    private static byte[] getKey() {
        // Forces the device ID to exactly 16 characters. For example, a 10-character ID gets six
        // '0' characters appended, and a 20-character ID is cut to its first 16. The ID must be
        // non-null, since length() is called on it.
        LogUtils.LOGD(logTag, "--- getKey() ---");
        String r_num = DeviceID.getID(context);
        int key_len = r_num.length();

        if (key_len > 16) {
            r_num = r_num.substring(0, 16);
        } else if (key_len < 16) {
            int iter = 16 - key_len;
            for (int i = 0; i < iter; i++) {
                r_num += "0";
            }
        }

        return r_num.getBytes();

    } // static byte[] getKey() ------------------------------------------------



    // ========================================================================
    // Login
    // ========================================================================
    public void login(final Context context) {
        // The Context must be an Activity. The user is sent to the register screen when no
        // settings exist or they cannot be read. Otherwise the settings are loaded into App and
        // the credentials are posted together with App's current UserVO.
        LogUtils.LOGD(logTag, "--- login() ---");

        // If no network, no nothing.
        if (!NetworkUtils.isConnected(context, (Activity) context, true)) return;

        // If no register settings present, goto register activity.
        if (!existRegisterSettings()) {
            App.showActivityRegister((Activity) context);
            return;
        }

        LogUtils.LOGD(logTag, "-   Register settings exist");
        RegisterVO registerVO = getRegisterSettings();
        // Settings that can't be read are taken as none: the device registers again.
        if (registerVO == null) {
            App.setRegisterVO(new RegisterVO());
            App.showActivityRegister((Activity) context);
            return;
        }
        App.setRegisterVO(registerVO);

        DataHandler dataHandler = new DataHandler();
        // The secret and id come from the loaded registration. Gson leaves out any of these fields
        // that are null.
        dataHandler.secret = App.getRegisterVO().registerSecret;
        dataHandler.id = App.getRegisterVO().registerID;;
        dataHandler.country = DeviceUtils.getCountryName(context);
        dataHandler.device_id = DeviceID.getID(context);
        dataHandler.tag = PUT_LOGIN;
        dataHandler.user_data = App.getUserVO();

        String jsonOut = gson.toJson(dataHandler);

        String path_to_script = "";

        // Build flavor check (this build is the international flavor).
        if ("international".equals("france")) {
            path_to_script = "https://adm.portal.example/app" + Config.AUTH_PATH;
        } else {
            path_to_script = "https://" + App.getRegisterVO().registerDomain + Config.AUTH_PATH;
        }

        try {
            if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException
            HTTPManager.login(
                    context,
                    HTTPManager.POST_LOGIN_DATA,
                    path_to_script,
                    jsonOut,
                    context.getString(R.string.msg_progress_login),
                    null,
                    null,
                    context.getString(R.string.msg_error_failed_login),
                    null,
                    true);
        } catch (IOException e) {
            LogUtils.LOGE(logTag, "!!! Error IOException: " + e.getMessage());
            CrashManager.getInstance().sendException(e);
        }
    }


    // ========================================================================
    // Log Out
    // ========================================================================
    /**
     * Clear user login settings.
     * (Logout)
     *
     * @param context application context
     */
    public void clearLoginSettings(final Context context) {
        // Local logout always happens. The server is told only when the device is online and
        // registration settings exist. The connectivity check passes no Activity and false, unlike
        // register and login.
        LogUtils.LOGD(logTag, "--- clearLoginSettings() ---");

        if (NetworkUtils.isConnected(context, null, false)) {
            // This check can also migrate old-format settings into the encrypted file.
            if (existRegisterSettings()) {

                DataHandler dataHandler = new DataHandler();
                // getAccessToken can return null, and then the secret field is left out of the
                // JSON.
                dataHandler.secret = getAccessToken();
                dataHandler.tag = PUT_LOGOUT;
                String jsonOut = gson.toJson(dataHandler);

                String path_to_script = "";

                // The domain comes from the RegisterVO already held in App; it is not reloaded
                // from the file.
                path_to_script = "https://" + App.getRegisterVO().registerDomain + Config.AUTH_PATH;

                try {
                    if (false) throw (IOException) null; // never taken: HTTPManager throws no IOException
                    HTTPManager.sendMessage(
                            context,
                            HTTPManager.POST_LOGOUT_DATA,
                            path_to_script,
                            jsonOut,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false);
                } catch (IOException e) {
                    LogUtils.LOGE(logTag, "!!! Error IOException: " + e.getMessage());
                    CrashManager.getInstance().sendException(e);
                }
            }
        }

        // These steps run whether or not the server call was made, so the device is logged out
        // even when offline.
        PrefUtils.setLoggedin(context, false);
        App.getUserVO().clear();
        App.clearTreatmentData();
        App.clearImages();
        App.idleManagerStop();
    } // void clearLoginSettings(final Context context) ------------------------

    public void checkLogin() {
        // Only the stored logged-in flag is checked; when it is false, App.logout(null) runs.
        if (!isLoggedIn()) logout();
    }

    private boolean isLoggedIn() {
        return PrefUtils.isLoggedin(context);
    }

    public void logout() {
        App.logout(null);
    }



    // ========================================================================
    // Get Access Token
    // ========================================================================
    public String getAccessToken() {
        // Encrypts the user token with an MCrypt built from the stored registerKey and
        // registerSecret, and returns the result as hex. Returns null when any of the three values
        // is null or when encryption throws.
        LogUtils.LOGD(logTag, "--- getAccessToken() ---");
        String registerKey = App.getRegisterVO().registerKey;
        String registerSecret = App.getRegisterVO().registerSecret;
        String appUserID = App.getUserVO().getUserToken();


        String encryptedMsg = "";
        if (registerSecret != null && appUserID != null && registerKey != null) {
            MCrypt mcrypt = new MCrypt(registerKey, registerSecret);
            try {
                encryptedMsg = MCrypt.bytesToHex(mcrypt.encrypt(appUserID));
                return encryptedMsg;
            } catch (Exception ex) {
                LogUtils.LOGE(logTag, "!!! Error IOException: " + ex.getMessage());
                CrashManager.getInstance().sendException(ex);
            }
        }
        return null;
    }


    // ------------------------------------------------------------------------
    // Request Data Holder Object Class
    // ------------------------------------------------------------------------
    public static class DataHandler {
        /**
         * Gson uses these field names as JSON keys, so renaming a field changes what the server
         * receives.
         */
        public String id = null;
        public String secret = null;
        public String country = null;
        public String device_id = null;
        public String tag = null;
        public RegisterVO register_data = null;
        public UserVO user_data = null;
    } // class DataHandler -----------------------------------------------------

} // class AuthManager ----------------------------------------------------------
