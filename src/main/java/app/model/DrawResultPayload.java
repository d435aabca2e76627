/*
 * Builds a JSON response of draw results in which every prize slot holds the filler "----",
 * stamped with one draw date. toJsonResponse creates the two filler lists once and builds nine
 * entries that differ only in their Code string. It appends them in a fixed order to one array and
 * wraps that array under ResponseData. drawDate is the only state and is set through setDrawDate
 * before toJsonResponse runs.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawResultPayload {
    public String drawDate;

    public void setDrawDate(String drawDate) {
        this.drawDate = drawDate;
    }

    /**
     * Returns {"ResponseData": [nine entries]}. Each entry has DrawDate, Code, Prize_1st,
     * Prize_2nd, Prize_3rd, a 13-item PrizeSpecialList and a 10-item PrizeConsolationList. A null
     * drawDate leaves DrawDate out of every entry, since put with a null value removes the key.
     */
    public JSONObject toJsonResponse() {
        // The same two placeholder arrays are shared by every entry
        JSONArray specialPrizeList = this.generateSpecialPrizeList();
        JSONArray consolationPrizeList = this.generatePayload();

        JSONObject responseData = new JSONObject();

        JSONArray hits = new JSONArray();

        // Every entry follows this same block pattern. A new code needs another block, appended to
        // hits at the position it should take in the output order.
        JSONObject magnum = new JSONObject();
        try {
            magnum.put("DrawDate", this.drawDate);
            magnum.put("Code", "MAGNUM");
            magnum.put("Prize_1st", "----");
            magnum.put("Prize_2nd", "----");
            magnum.put("Prize_3rd", "----");
            // put stores the shared arrays by reference, so changing one entry's list after this
            // method returns changes it in all nine.
            magnum.put("PrizeSpecialList", specialPrizeList);
            magnum.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            // After a failed put the stack trace is printed and the partly filled entry is still
            // appended below.
            e.printStackTrace();
        }
        hits.put(magnum);

        JSONObject toto = new JSONObject();
        try {
            toto.put("DrawDate", this.drawDate);
            toto.put("Code", "TOTO");
            toto.put("Prize_1st", "----");
            toto.put("Prize_2nd", "----");
            toto.put("Prize_3rd", "----");
            toto.put("PrizeSpecialList", specialPrizeList);
            toto.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(toto);

        JSONObject dmc = new JSONObject();
        try {
            dmc.put("DrawDate", this.drawDate);
            dmc.put("Code", "DMC");
            dmc.put("Prize_1st", "----");
            dmc.put("Prize_2nd", "----");
            dmc.put("Prize_3rd", "----");
            dmc.put("PrizeSpecialList", specialPrizeList);
            dmc.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(dmc);

        JSONObject sg = new JSONObject();
        try {
            sg.put("DrawDate", this.drawDate);
            sg.put("Code", "SG");
            sg.put("Prize_1st", "----");
            sg.put("Prize_2nd", "----");
            sg.put("Prize_3rd", "----");
            sg.put("PrizeSpecialList", specialPrizeList);
            sg.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(sg);

        JSONObject sandakan = new JSONObject();
        try {
            sandakan.put("DrawDate", this.drawDate);
            sandakan.put("Code", "SANDAKAN");
            sandakan.put("Prize_1st", "----");
            sandakan.put("Prize_2nd", "----");
            sandakan.put("Prize_3rd", "----");
            sandakan.put("PrizeSpecialList", specialPrizeList);
            sandakan.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(sandakan);

        JSONObject scw = new JSONObject();
        try {
            scw.put("DrawDate", this.drawDate);
            scw.put("Code", "SCW");
            scw.put("Prize_1st", "----");
            scw.put("Prize_2nd", "----");
            scw.put("Prize_3rd", "----");
            scw.put("PrizeSpecialList", specialPrizeList);
            scw.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(scw);

        JSONObject sabah88 = new JSONObject();
        try {
            sabah88.put("DrawDate", this.drawDate);
            sabah88.put("Code", "SABAH88");
            sabah88.put("Prize_1st", "----");
            sabah88.put("Prize_2nd", "----");
            sabah88.put("Prize_3rd", "----");
            sabah88.put("PrizeSpecialList", specialPrizeList);
            sabah88.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(sabah88);

        JSONObject fiveD6D = new JSONObject();
        try {
            fiveD6D.put("DrawDate", this.drawDate);
            fiveD6D.put("Code", "5D6D");
            fiveD6D.put("Prize_1st", "----");
            fiveD6D.put("Prize_2nd", "----");
            fiveD6D.put("Prize_3rd", "----");
            fiveD6D.put("PrizeSpecialList", specialPrizeList);
            fiveD6D.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(fiveD6D);

        JSONObject gd = new JSONObject();
        try {
            gd.put("DrawDate", this.drawDate);
            gd.put("Code", "GD");
            gd.put("Prize_1st", "----");
            gd.put("Prize_2nd", "----");
            gd.put("Prize_3rd", "----");
            gd.put("PrizeSpecialList", specialPrizeList);
            gd.put("PrizeConsolationList", consolationPrizeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hits.put(gd);

        // If this put fails, the method returns an empty object.
        try {
            responseData.put("ResponseData", hits);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Returns a new array of 13 "----" strings; toJsonResponse calls it once per response.
     */
    private JSONArray generateSpecialPrizeList() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < 13; i++) {
            list.add("----");
        }

        return new JSONArray(list);
    }

    /**
     * Same as generateSpecialPrizeList but with 10 items, used as PrizeConsolationList.
     */
    private JSONArray generatePayload() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            list.add("----");
        }

        return new JSONArray(list);
    }
}
