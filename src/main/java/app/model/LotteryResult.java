/*
 * Holds one operator's draw result. A new instance starts with empty strings and empty lists, so
 * an unparsed placeholder shows blanks rather than nulls; parseJson overwrites every field from a
 * JSON object.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One lottery operator's draw result (an element of /Result4D/DateResultList's ResponseData, or of
 * DrawResultPayload's placeholder list): code, draw date, the three top prizes and the special and
 * consolation number lists.
 */
public class LotteryResult {
    public String code = "";
    public String drawDate = "";
    public String firstPrize = "";
    public String secondPrize = "";
    public String thirdPrize = "";
    public List<String> specialPrizes = new ArrayList<>();
    public List<String> consolationPrizes = new ArrayList<>();

    public LotteryResult() {
    }

    /**
     * Replaces both lists with new ones instead of appending, so a second call on the same
     * instance keeps only the second object's prizes; an absent key gives an empty string or an
     * empty list.
     */
    public void parseJson(JSONObject json) {
        code = json.optString("Code", "");
        drawDate = json.optString("DrawDate", "");
        firstPrize = json.optString("Prize_1st", "");
        secondPrize = json.optString("Prize_2nd", "");
        thirdPrize = json.optString("Prize_3rd", "");
        specialPrizes = toList(json.optJSONArray("PrizeSpecialList"));
        consolationPrizes = toList(json.optJSONArray("PrizeConsolationList"));
    }

    /**
     * A null array, when the key is missing or is not an array, yields an empty list; each element
     * is read as text, so a numeric 1234 becomes "1234".
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i, ""));
            }
        }
        return list;
    }

    public String getCode() {
        return code;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public String getFirstPrize() {
        return firstPrize;
    }

    public String getSecondPrize() {
        return secondPrize;
    }

    public String getThirdPrize() {
        return thirdPrize;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this result.
     */
    public List<String> getSpecialPrizes() {
        return specialPrizes;
    }

    public List<String> getConsolationPrizes() {
        return consolationPrizes;
    }
}
