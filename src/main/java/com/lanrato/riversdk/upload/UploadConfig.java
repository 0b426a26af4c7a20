/*
 * Holds upload settings as strings with defaults for level, model, slice and path; only the slice
 * size is converted, falling back to 256 when it can't be parsed.
 */
package com.lanrato.riversdk.upload;

public class UploadConfig {

    private String level = "1";
    private String model = "0"; //默认是0
    private String slice = "256"; //默认是256
    private String path = "";
    /**
     * No default, so null until setSign is called.
     */
    private String sign;
    /**
     * The server's time of the config, part of what its sign covers.
     */
    private String timestamp;

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    /**
     * 切片大小，解析失败时为256
     */
    public int getSliceSize(){
        // Integer.parseInt throws on null, blank or non-numeric text: "512" gives 512, while "abc"
        // or null gives 256; a parsed zero or negative value is returned unchanged.
        try{
            return Integer.parseInt(slice);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 256;
    }

    /**
     * timestamp is not included in this text.
     */
    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }

}
