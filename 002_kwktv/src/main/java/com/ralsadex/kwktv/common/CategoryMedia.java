/*
 * Holds the details of one media title: its ID, credits, score and vote counts, description,
 * poster paths and a list of screenshots. It can be filled key by key through setdata or through
 * the plain getters and setters. setdata maps each key name to the field of the same name,
 * converts the numeric keys to int, and appends each screen value to the screenshot list.
 */
package com.ralsadex.kwktv.common;

import java.util.ArrayList;
import java.util.List;

public class CategoryMedia {

    /**
     * Dispatches on the key name. A key with no branch is ignored, and a repeated key overwrites
     * the earlier value, except screen, which adds one more entry. Every branch calls
     * d.toString(), so a null value throws NullPointerException for any known key.
     */
    public void setdata(String name, Object d) {
        if ("media_id".equals(name)) {
            media_id = d.toString();
        } else if ("screen".equals(name)) {
            // Appends rather than replaces, so screenshots keep the order in which their entries
            // arrive; e.g. three screen calls give a list of three.
            screens.add(d.toString());
        } else if ("action_type".equals(name)) {
            // Stored as the text given; nothing in this class reads or interprets it.
            action_type = d.toString();
        } else if ("media_title".equals(name)) {
            media_title = d.toString();
        } else if ("info_director".equals(name)) {
            info_director = d.toString();
        } else if ("info_actors".equals(name)) {
            info_actors = d.toString();
        } else if ("info_type".equals(name)) {
            info_type = d.toString();
        } else if ("info_area".equals(name)) {
            info_area = d.toString();
        } else if ("info_language".equals(name)) {
            info_language = d.toString();
        } else if ("info_score".equals(name)) {
            // The text is parsed as a long and then narrowed to int, so 85 stays 85 but 3000000000
            // wraps to -1294967296. Text that is not an integer throws NumberFormatException and
            // leaves the field unchanged.
            info_score = (int) Long.parseLong(d.toString());
        } else if ("info_playdate".equals(name)) {
            info_playdate = d.toString();
        } else if ("info_praise".equals(name)) {
            // Uses the same long-to-int conversion as info_score, with the same wrap and exception
            // cases.
            info_praise = (int) Long.parseLong(d.toString());
        } else if ("info_dispraise".equals(name)) {
            info_dispraise = (int) Long.parseLong(d.toString());
        } else if ("info_source".equals(name)) {
            info_source = d.toString();
        } else if ("info_prefer".equals(name)) {
            info_prefer = d.toString();
        } else if ("description".equals(name)) {
            description = d.toString();
        } else if ("posters_num".equals(name)) {
            // Only the count is stored here; the poster paths arrive separately under their own
            // keys.
            posters_num = (int) Long.parseLong(d.toString());
        } else if ("poster_small".equals(name)) {
            poster_small = d.toString();
        } else if ("poster_big".equals(name)) {
            poster_big = d.toString();
        } else if ("poster_max".equals(name)) {
            // Last branch of the chain; any other name falls through and the call has no effect.
            poster_max = d.toString();
        }

    }

    /**
     * 影片ID
     */
    private String media_id;

    /**
     * 影片名称
     */
    private String media_title;

    /**
     * 导演
     */
    private String info_director;

    /**
     * 演员集合
     */
    private String info_actors;

    /**
     * 影片类型集合
     */
    private String info_type;

    /**
     * 地域集合
     */
    private String info_area;

    /**
     * 语言集合
     */
    private String info_language;

    /**
     * 评分
     */
    private int info_score;

    /**
     * 上映时间
     */
    private String info_playdate;

    /**
     * 点赞数
     */
    private int info_praise;

    /**
     * 贬低数
     */
    private int info_dispraise;

    /**
     * 源集数
     */
    private String info_source;

    /**
     * 最新集数
     */
    private String info_prefer;

    /**
     * 影片简介
     */
    private String description;

    /**
     * 海报数量
     * */
    private int posters_num;

    /**
     * 小海报
     */
    private String poster_small;

    /**
     * 大海报
     */
    private String poster_big;

    /**
     * 推荐海报：原图
     */
    private String poster_max;

    /**
     * 动作指令
     */
    private String action_type;

    /**
     * 截图集合
     */
    private List<String> screens = new ArrayList<String>();

    /**
     * Returns whatever the last write stored, whether it came from setMedia_id or from setdata's
     * media_id key; null until one of them runs.
     */
    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getMedia_title() {
        return media_title;
    }

    public void setMedia_title(String media_title) {
        this.media_title = media_title;
    }

    public String getInfo_director() {
        return info_director;
    }

    public void setInfo_director(String info_director) {
        this.info_director = info_director;
    }

    public String getInfo_actors() {
        return info_actors;
    }

    public void setInfo_actors(String info_actors) {
        this.info_actors = info_actors;
    }

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }

    public String getInfo_language() {
        return info_language;
    }

    public void setInfo_language(String info_language) {
        this.info_language = info_language;
    }

    public int getInfo_score() {
        return info_score;
    }

    /**
     * Takes the int directly, without the parsing and narrowing that setdata applies to info_score
     * text.
     */
    public void setInfo_score(int info_score) {
        this.info_score = info_score;
    }

    public String getInfo_playdate() {
        return info_playdate;
    }

    public void setInfo_playdate(String info_playdate) {
        this.info_playdate = info_playdate;
    }

    public int getInfo_praise() {
        return info_praise;
    }

    public void setInfo_praise(int info_praise) {
        this.info_praise = info_praise;
    }

    public int getInfo_dispraise() {
        return info_dispraise;
    }

    public void setInfo_dispraise(int info_dispraise) {
        this.info_dispraise = info_dispraise;
    }

    public String getInfo_source() {
        return info_source;
    }

    public void setInfo_source(String info_source) {
        this.info_source = info_source;
    }

    public String getInfo_prefer() {
        return info_prefer;
    }

    public void setInfo_prefer(String info_prefer) {
        this.info_prefer = info_prefer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosters_num() {
        return posters_num;
    }

    /**
     * Stores the count as given; no link to the poster fields is kept.
     */
    public void setPosters_num(int posters_num) {
        this.posters_num = posters_num;
    }

    public String getPoster_small() {
        return poster_small;
    }

    public void setPoster_small(String poster_small) {
        this.poster_small = poster_small;
    }

    public String getPoster_big() {
        return poster_big;
    }

    public void setPoster_big(String poster_big) {
        this.poster_big = poster_big;
    }

    public String getPoster_max() {
        return poster_max;
    }

    public void setPoster_max(String poster_max) {
        this.poster_max = poster_max;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    /**
     * Returns the list this object holds, not a copy, so adding to it changes what later
     * getScreens calls see.
     */
    public List<String> getScreens() {
        return screens;
    }

    /**
     * Replaces the list reference, so later screen entries from setdata are appended to the list
     * passed in here.
     */
    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

}
