/*
 * Wraps one game row of the 4D report. The constructor reads it once from its JSON object, getters
 * then expose it, and the public fields are declared at the end of the class.
 */
package app.model;

import org.json.JSONObject;

/**
 * One game's row of the 4D report (ResultList of /4dWeb/Report); missing keys become 0 or an
 * empty string.
 */
public class GameItem {

    /**
     * optInt also converts a numeric string such as "12" to 12; a GameId that cannot be read as a
     * number falls back to 0.
     */
    public GameItem(JSONObject gameObject) {
        this.gameId = gameObject.optInt("GameId", 0);
        this.gameName = gameObject.optString("GameName", "");
        this.winAmountShow = gameObject.optString("WinAmountShow", "");
        this.detailsHtml = gameObject.optString("DetailsHTML", "");
        this.imageUrl = gameObject.optString("ImgUrl", "");
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getWinAmountShow() {
        return winAmountShow;
    }

    public String getDetailsHtml() {
        return detailsHtml;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int gameId;
    public String gameName;
    public String winAmountShow;
    public String detailsHtml;
    public String imageUrl;
}
