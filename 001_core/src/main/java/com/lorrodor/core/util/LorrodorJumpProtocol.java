package com.lorrodor.core.util;

public class LorrodorJumpProtocol {

	/**
	 * Prefix put at the start of every link built here except the one returned by wap_content.
	 */
	public static final String PROTOCOL = "lorrodor://";

	/**
	 * 个人主页
	 * 
	 * weight:点击用户头像，我的头像，评论者头像，说点什么里的@\话题，客户端请置成1，网页端参考网页里的传值
	 * @uid:用户id  @nickname:用户昵称，weight不等于0的时候必传
	 * 
	 * */
	public static final String homepage_path = "homepage";

	public static String homePage(int weight, int uid, String nickname){

		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append(homepage_path).append("?")
		.append("weight=").append(weight).append("&").append("uid=").append(uid);
		// Only null drops the nickname pair; an empty string still adds "&nickname=".
		if(nickname != null){
			sb.append("&").append("nickname=").append(nickname);
		}
		return sb.toString();
	}

	/**
	 *	炒股大赛
	 * 	matchid:比赛类型，默认为1
	 */
	public static String stockmatch(int matchid){

		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("stockmatch").append("?")
		.append("matchid=").append(matchid);
		return sb.toString();
	}

	/**
	 * 概念列表
	 *
	 * notion_code：概念code
	 * notion_name：概念名称
	 */
	public static String notion_stock_list(String notion_code,String notion_name){

		// Both pairs are always written; a null argument is appended by StringBuilder as the text
		// "null".
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("notion_stock_list").append("?")
				.append("notion_code=").append(notion_code).append("&").append("notion_name=").append(notion_name);
		return sb.toString();
	}

	
	/**
	 * 行业列表
	 *
	 * industry_code：行业code
	 * industry_name：行业名称
	 */
	public static String industry_stock_list(String industry_code,String industry_name){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("industry_stock_list").append("?")
				.append("industry_code=").append(industry_code).append("&").append("industry_name=").append(industry_name);
		return sb.toString();
	}

	
	/**
	 * 微博详情
	 * tstockid:微博id
	 * */
	public static String weibo_content(long tstockid){
		
		// The id is a long, so values beyond int range are written in full.
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("weibo_content").append("?")
				.append("tstockid=").append(tstockid);
		return sb.toString();
	}
	

	/**
	 * 商城
	 * goods_type 1为商城首页，2通用型号，3仅限英皇
	 * */
	public static String store(int goods_type){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("store").append("?")
				.append("goods_type=").append(goods_type);
		return sb.toString();
	}
	

	/**
	 * 比赛详情
	 * @match_id:比赛id
	 * @match_name:比赛名称，client不需要传
	 * */
	public static String match_detail(int match_id,String match_name){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("match_detail").append("?")
				.append("match_id=").append(match_id);
		// match_name is optional; when it is null the link carries only match_id.
		if(match_name != null){
			sb.append("&").append("match_name=").append(match_name);
		}
		return sb.toString();
	}
	

	/**
	 * 我的系统消息
	 * */
	public static String system_message_list(){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("system_message_list");
		return sb.toString();
	}
	
	/**
	 * 新闻详情
	 * 
	 * 1。用户拉取的新闻，原样返回
	 * 2。优股发布的微信新闻，需要加入参数
	 * @channelId:板块id
	 * @articalId:新闻id
	 * @updateTime:前端不需要传，后台添加
	 * @source:来源：
	 * 	a.用户拉取消息：传1
	 *  b.优股推送的短信消息：传2
	 *  c.优股推送的微信消息：传3
	 *  d.走马灯等消息：传4
	 * */
	public static String news_content(long channelId,long articleId,long updateTime,String source){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("news_content").append("?")
			.append("channelId=").append(channelId)
			.append("&").append("articalId=").append(articleId)
			.append("&").append("updateTime=").append(updateTime)
			.append("&").append("source=").append(source);
		return sb.toString();
	}
	

	/**
	 * 大家热说
	 * @tid:讨论id
	 * */
	public static String forum_content(int tid){
		
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("forum_content").append("?")
				.append("tid=").append(tid);
		return sb.toString();
	}
	

	/**
	 * 非优股域名
	 * */
	public static String wap_content(String url){

		// Returns the url's text unchanged with no scheme added; a null url makes the
		// StringBuilder constructor throw NullPointerException.
		StringBuilder sb = new StringBuilder(url);
		return sb.toString();
	}
	
	
	/**
	 * 超级牛人精彩看法
	 * @sid
	 * */
	public static String strategy_detail(int sid){

		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("strategy_detail").append("?")
				.append("sid=").append(sid);
		return sb.toString();
	}
	
	
	/**
	 * Vip超级牛人跟踪交易
	 * */
	public static String vip_superman_trade(){

		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("vip_superman_trade").append("?");
		return sb.toString();
	}
	
	/**
	 * Vip快讯
	 * */
	public static String vip_news(){
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		sb.append("vip_news").append("?");
		return sb.toString();
	}
	
	/**
	 * 超级牛人跟踪消息
	 * */
	public static String superman_track_msg(){
		StringBuilder sb = new StringBuilder();
		sb.append(PROTOCOL);
		// Unlike vip_news, no "?" is added.
		sb.append("superman_track_msg");
		return sb.toString();
	}
}
