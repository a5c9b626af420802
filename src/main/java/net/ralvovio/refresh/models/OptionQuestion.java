/*
 * Serializable holder for one answer option. It stores the option's id, type, answer text and
 * image path as strings, plus resource ids for its background colour, background drawable and text
 * colour. These default to white, the white option drawable and black, so an option that the
 * screen never restyles still shows as plain white.
 */
package net.ralvovio.refresh.models;

import java.io.Serializable;

import net.ralvovio.R;

public class OptionQuestion implements Serializable {
    private  String opid,optype,opans,opimg;
    /**
     * backgroundColor is a colour resource id and backgroundDrawable is a drawable resource id;
     * they are stored and set separately, and each must be resolved through a Context before use.
     */
    private int  backgroundColor=R.color.white;

    private int backgroundDrawable = R.drawable.bg_option_white;
    /**
     * Text defaults to black, so an option that the screen leaves uncoloured reads on its white
     * background.
     */
    private int textColor = R.color.black;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(int backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public String getOpans() {
        return opans;
    }

    public void setOpans(String opans) {
        this.opans = opans;
    }

    public String getOpimg() {
        return opimg;
    }

    public void setOpimg(String opimg) {
        this.opimg = opimg;
    }

}
