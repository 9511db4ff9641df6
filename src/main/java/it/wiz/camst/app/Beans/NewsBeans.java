/*
 * Reads one news entry from a JSON object into fields that are exposed only through getters, so
 * nothing changes after construction.
 */
package it.wiz.camst.app.Beans;

import org.json.JSONObject;

public class NewsBeans {


    private int Id;
    private String Title;
    private String text;
    private String image;
    /**
     * Kept as the raw integer from the all key; this class does not interpret it.
     */
    private int all;
    private int status;
    private int only_old_users;
    private int push_notification;
    private String sent_at;
    private String created_at;



    /**
     * jsonObject must not be null. Missing keys fall back to the org.json defaults: optInt gives 0
     * and optString gives an empty string, so a news entry without an image makes getImage()
     * return "" rather than null.
     */
    public NewsBeans(JSONObject jsonObject) {
        this.Id=jsonObject.optInt("id");
        this.Title=jsonObject.optString("title");
        this.text=jsonObject.optString("text");
        this.image=jsonObject.optString("image");
        this.all=jsonObject.optInt("all");
        this.status=jsonObject.optInt("status");
        this.only_old_users=jsonObject.optInt("only_old_users");
        this.push_notification=jsonObject.optInt("push_notification");
        this.sent_at=jsonObject.optString("sent_at");
        this.created_at=jsonObject.optString("created_at");

    }



    public int getAll() {
        return all;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return Id;
    }

    public String getImage() {
        return image;
    }

    public int getOnly_old_users() {
        return only_old_users;
    }

    public int getPush_notification() {
        return push_notification;
    }

    public String getSent_at() {
        return sent_at;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return Title;
    }


}
