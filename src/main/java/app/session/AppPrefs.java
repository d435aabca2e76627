/*
 * Keeps app-wide settings in the private SharedPreferences file named DATA, with a typed getter
 * and setter per key built on the PrefsStore helpers. Each setter commits at once, and each getter
 * gives the store's default of empty text, 0 or false when its key was never written.
 * resetDefaults restores a known starting state for language, counters, selections and the
 * announcement bar, and clearKickState clears the kick flag and reason.
 */
package app.session;

import android.app.Activity;
import android.content.Context;

public class AppPrefs extends PrefsStore {

  /**
   * Static, so every AppPrefs object reads and writes the same file.
   */
  public static String fileName = "DATA";

  /**
   * Fills the preferences and editor fields that all PrefsStore helpers use; one editor serves the
   * object for its whole life.
   */
  public AppPrefs(Context context) {
    preferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
    editor = preferences.edit();
  }

  //Language
  public String getLanguage() {
    return this.getString("language");
  }

  public void setLanguage(String language) {
    this.putString("language", language);
  }

  //Reset Preferences
  public void resetDefaults() {
    // Language goes back to "en", and the unread counters and game page flag to 0.
    this.setLanguage("en");
    this.setUnreadCount(0);
    this.setChatUnreadCount(0);
    this.setNewsUnreadCount(0);
    this.setGamePageFlag(0);

    // Selected bank and account ids go to -1 rather than to the 0 that a missing key reads as.
    this.setLastSelectedAtmBankDepositId(-1);

    this.setLastSelectedWithdrawAccountId(-1);
    this.setLastWithdrawGameTime(0);

    // The announcement message is cleared to empty text and its time to 0 together.
    this.setAnnouncementBarMsg("");
    this.setAnnouncementBarMsgLastTime(0);
  }

  //Firebase Token
  public String getFirebaseToken() {
    return this.getString("firebaseToken");
  }

  public void setFirebaseToken(String firebaseToken) {
    this.putString("firebaseToken", firebaseToken);
  }

  // Telegram & WhatsApp contact
  public String getTelegramContact() {
    return this.getString("telegramContact");
  }

  public void setTelegramContact(String telegramContact) {
    this.putString("telegramContact", telegramContact);
  }

  public String getWhatsAppContact() {
    return this.getString("whatsAppContact");
  }

  public void setWhatsAppContact(String whatsAppContact) {
    this.putString("whatsAppContact", whatsAppContact);
  }

  //Unread Count
  public void setUnreadCount(int unreadCount) {
    this.putInt("unreadCount", unreadCount);
  }

  //Chat Messages Unread Count
  public int getChatUnreadCount() {
    return this.getInt("chatUnreadCount");
  }

  public void setChatUnreadCount(int unreadCount) {
    this.putInt("chatUnreadCount", unreadCount);
  }

  //News Message Unread Count
  public int getNewsUnreadCount() {
    return this.getInt("newsUnreadCount");
  }

  public void setNewsUnreadCount(int newsUnreadCount) {
    this.putInt("newsUnreadCount", newsUnreadCount);
  }

  //Referral By
  public String getReferralBy() {
    return this.getString("referralBy");
  }

  //Game
  public int getGamePageFlag() {
    return this.getInt("GamePageFlag");
  }

  public void setGamePageFlag(int GamePageFlag) {
    this.putInt("GamePageFlag", GamePageFlag);
  }

  //Last Login Phone Number
  public String getLastLoginPhoneNumber() {
    return this.getString("lastLoginPhoneNumber");
  }

  public void setLastLoginPhoneNumber(String phoneNumber) {
    this.putString("lastLoginPhoneNumber", phoneNumber);
  }

  //kicked
  public boolean isKickLogin() {
    return this.getBoolean("isKickLogin");
  }

  public void setKickLogin(boolean kickLogin) {
    this.putBoolean("isKickLogin", kickLogin);
  }

  public void setClose(boolean kickLogin) {
    this.putBoolean("isClose", kickLogin);
  }

  /**
   * The two setters commit false and -1 at once; the two remove calls are only staged on the
   * shared editor and take effect at the next commit made by any setter or clear, after which both
   * keys read as false and 0.
   */
  public void clearKickState() {
    this.setKickLogin(false);
    this.setKickReason(-1);

    this.editor.remove("isKickLogin");
    this.editor.remove("kickReason");
  }

  //Deposit
  public long getLastDepositTime() {
    return this.getLong("lastDepositTime");
  }

  public void setLastDepositTime(long lastDepositTime) {
    this.putLong("lastDepositTime", lastDepositTime);
  }

  //Last Withdraw time
  public long getLastWithdrawGameTime() {
    return this.getLong("lastWithdrawGameTime");
  }

  public void setLastWithdrawGameTime(long lastWithdrawGameTime) {
    this.putLong("lastWithdrawGameTime", lastWithdrawGameTime);
  }

  //kicked reason
  public int getKickReason() {
    // Gives 0 when unset, which is also what a removed key reads as after clearKickState.
    return this.getInt("kickReason");
  }

  public void setKickReason(int kickReason) {
    this.putInt("kickReason", kickReason);
  }

  //New Domain
  public String getNewDomainUrlPath() {
    return this.getString("newDomainUrlPath");
  }

  public void setNewDomainUrlPath(String domainUrlPath) {
    this.putString("newDomainUrlPath", domainUrlPath);
  }

  // The update screen's last patch result: "<version name>|success" or "<version name>|fail"
  public String getPatchUpdateStatus() {
    return this.getString("patchUpdateStatus");
  }

  public void setPatchUpdateStatus(String status) {
    this.putString("patchUpdateStatus", status);
  }

  //last selected bank id for deposit to ATM
  public int getLastSelectedAtmBankDepositId() {
    // Key names are case-sensitive and must match the setter exactly, underscore and capitals
    // included.
    return this.getInt("lastSelected_ATMBankDepositId");
  }

  public void setLastSelectedAtmBankDepositId(int bankId) {
    this.putInt("lastSelected_ATMBankDepositId", bankId);;
  }

  //last selected account id for withdraw
  public int getLastSelectedWithdrawAccountId() {
    return this.getInt("lastSelected_withdrawAccountId");
  }

  public void setLastSelectedWithdrawAccountId(int accountId) {
    this.putInt("lastSelected_withdrawAccountId", accountId);;
  }

  //Announcement Bar
  public String getAnnouncementBarMsg() {
    return this.getString("announcementBarMsg");
  }

  public void setAnnouncementBarMsg(String msg) {
    this.putString("announcementBarMsg", msg);
  }

  public long getAnnouncementBarMsgLastTime() {
    return this.getLong("announcementBarMsgLastTime");
  }

  public void setAnnouncementBarMsgLastTime(long lastTime) {
    this.putLong("announcementBarMsgLastTime", lastTime);
  }

  //Message
  public void setMessageId(int messageId) {
    this.putInt("messageId", messageId);
  }

  //Feedback
  public void setFeedbackId(int messageId) {
    this.putInt("feedbackId", messageId);
  }

}
