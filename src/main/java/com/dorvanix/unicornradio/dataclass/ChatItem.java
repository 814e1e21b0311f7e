package com.dorvanix.unicornradio.dataclass;

/**
 * One chat message as listed by ChatFragment: the sender's name and image, the text, the
 * message_id used to page older messages, the server's date_time as received (json_date), and
 * the local time and date strings shown in the row (date is empty for today).
 */
public class ChatItem {

    /**
     * Held as text; no numeric ordering is done in this class.
     */
    private String messageId;
    private String name;
    private String image;
    private String message;
    /**
     * Kept exactly as the server sent it; time and date are display strings only.
     */
    private String json_date;
    private String time;
    private String date;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getJson_date() {
        return json_date;
    }

    public void setJson_date(String json_date) {
        this.json_date = json_date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
