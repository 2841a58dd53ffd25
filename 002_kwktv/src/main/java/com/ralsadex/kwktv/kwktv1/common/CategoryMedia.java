/*
 * Holds one media item's details and posters, and is filled either field by field through setdata,
 * which maps a key name to a field, or through the plain setters. setdata keeps the values as
 * strings except for four numeric keys, which it parses; the "screen" key adds to a list of
 * screenshot paths instead of replacing a value. Getters return fields as stored, with nulls for
 * keys never set and 0 for unset numbers.
 */
package com.ralsadex.kwktv.kwktv1.common;

import java.util.ArrayList;
import java.util.List;

public class CategoryMedia {

	private String media_id;
	private String media_title;
	private String info_director;
	private String info_actors;
	private String info_type;
	private String info_area;
	private String info_language;
	private int info_score;
	private String info_playdate;
	private int info_praise;
	private int info_dispraise;
	private String info_source;
	private String info_prefer;
	private String description;
	private int posters_num;
	private String poster_small;
	private String poster_big;
	private String poster_max;
	/**
	 * Starts as an empty list, so "screen" entries can be added without any setup.
	 */
	private List<String> screens = new ArrayList<String>();
	// 截图
	private String action_type;
	// 数据动作
	
	public void setdata(String name, Object value)
	{
		if("media_id".equals(name))//ID
		{
			media_id =value.toString();
		}
		else if("screen".equals(name))//截图
		{
			// Each "screen" call appends, so repeated or duplicate paths are all kept in arrival
			// order.
			screens.add(value.toString());
		}
		else if("action_type".equals(name))//节目动作
		{
			action_type =value.toString();
		}
		else if("media_title".equals(name))//名称
		{
			media_title =value.toString();
		}
		else if("info_director".equals(name))//导演
		{
			info_director =value.toString();
		}
		else if("info_actors".equals(name))//演员
		{
			info_actors =value.toString();
		}	
		else if("info_type".equals(name))//类型
		{
			info_type =value.toString();
		}	
		else if("info_area".equals(name))//区域
		{
			info_area =value.toString();
		}	
		else if("info_language".equals(name))//语言
		{
			info_language =value.toString();
		}		
		else if("info_score".equals(name))//评分
		{
			// Parsed as a long, then narrowed to int, so a value above the int range wraps:
			// 4294967297 becomes 1. A non-numeric string throws NumberFormatException. The same
			// rule applies to the praise, dispraise and poster-count keys.
			info_score =(int)Long.parseLong(value.toString());
		}	
		else if("info_playdate".equals(name))//发布日期
		{
			info_playdate =value.toString();
		}	
		else if("info_praise".equals(name))//赞
		{
			info_praise =(int)Long.parseLong(value.toString());
		}	
		else if("info_dispraise".equals(name))//踩
		{
			info_dispraise =(int)Long.parseLong(value.toString());
		}		
		else if("info_source".equals(name))//来源
		{
			info_source =value.toString();
		}	
		else if("info_prefer".equals(name))//偏好
		{
			info_prefer =value.toString();
		}	
		else if("description".equals(name))//描述
		{
			description =value.toString();
		}
		else if("posters_num".equals(name))//图片个数
		{
			// Comes from its own key and is not tied to how many of the three poster paths or
			// screenshots are set.
			posters_num =(int)Long.parseLong(value.toString());
		}
		else if("poster_small".equals(name) )//小正常图路径
		{
			poster_small =value.toString();
		}
		else if("poster_big".equals(name))//大正常图路径
		{
			poster_big =value.toString();
		}
		else if("poster_max".equals(name) )//超高清图路径
		{
			poster_max =value.toString();
		}	
		
	}
		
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
	 * Returns the list object itself, so changes a caller makes to it show up in this item.
	 */
	public List<String> getScreens() {
		return screens;
	}


	/**
	 * Replaces the list that later "screen" keys append to; passing null makes a later
	 * setdata("screen", ...) throw NullPointerException.
	 */
	public void setScreens(List<String> screens) {
		this.screens = screens;
	}
}
