/*
 * Parses the take-away settings object into strings for the images, colour, group, payment aliases
 * and key, plus an OrariTakeAway built from the same JSON object. Because of that, the timeLimit
 * and timeSlots keys are read from the same level as image1 and color. Setters let each value,
 * including the schedule, be replaced after parsing.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class ParamTakeAway {

    private String image_1;
    private String image_2;
    private String Color;
    private String Group;
    private String macKey;
    private String aliasFirstPayment;
    private String aliasNextPayment;
    private OrariTakeAway ParamOrariTakeAway;

    /**
     * param must be non-null; Parametrizzazione only calls this after checking that its takeAway
     * object exists. Any missing string key becomes an empty string, while the schedule
     * constructor expects param to contain a timeLimit object.
     */
    public ParamTakeAway(JSONObject param)
    {
        this.image_1 = param.optString("image1");
        this.image_2 = param.optString("image2");
        this.Color = param.optString("color");
        this.Group = param.optString("group");
        this.macKey = param.optString("macKey");
        this.aliasFirstPayment = param.optString("aliasFirstPayment");
        this.aliasNextPayment = param.optString("aliasNextPayment");

        this.ParamOrariTakeAway = new OrariTakeAway(param);
    }

    public String getAliasFirstPayment() {
        return aliasFirstPayment;
    }

    public String getAliasNextPayment() {
        return aliasNextPayment;
    }

    public String getColor() {
        return Color;
    }

    public String getGroup() {
        return Group;
    }

    public String getImage_1() {
        return image_1;
    }

    public String getImage_2() {
        return image_2;
    }

    public String getMacKey() {
        return macKey;
    }

    public OrariTakeAway getParamOrariTakeAway() {
        return ParamOrariTakeAway;
    }

    public void setAliasFirstPayment(String aliasFirstPayment) {
        this.aliasFirstPayment = aliasFirstPayment;
    }

    public void setAliasNextPayment(String aliasNextPayment) {
        this.aliasNextPayment = aliasNextPayment;
    }

    public void setColor(String color) {
        Color = color;
    }

    public void setGroup(String group) {
        Group = group;
    }

    public void setImage_1(String image_1) {
        this.image_1 = image_1;
    }

    public void setImage_2(String image_2) {
        this.image_2 = image_2;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    /**
     * Replaces the whole schedule; passing null makes getParamOrariTakeAway return null.
     */
    public void setParamOrariTakeAway(OrariTakeAway paramOrariTakeAway) {
        ParamOrariTakeAway = paramOrariTakeAway;
    }
}
