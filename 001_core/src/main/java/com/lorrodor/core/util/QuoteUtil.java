/*
 * Stock quote helpers built around 8-character codes whose first character marks the market (1
 * Shanghai, 2 Shenzhen) and whose last six characters are the exchange code. Price-limit methods
 * pick a percentage band from the security name and compute it with BigDecimal; the String forms
 * then round to the decimals getFormart derives from the code. Prefix tables filled in the static
 * block drive getLevelFirst, getLevelSecond and convertTo8, and the convert*Type methods map new
 * type numbers to the older codes.
 */
package com.lorrodor.core.util;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 股票及行情工具类
 *
 */
public class QuoteUtil {
	
	/**
	 * 价格保留小数点位数
	 * <p>例如：  600585是3位</p>
	 * <p>深圳，上海的基金是3位小数点，其它的2位</p>
	 * @param code 8位stockcode代码
	 * @return
	 */
	public static int getFormart(String code) {

		// Two decimals unless a prefix below calls for three: "11510050" has six-digit part
		// "510050", which starts with 51, so the result is 3, while "11600000" stays at 2. Codes
		// not exactly 8 characters long also get 2.
		int num = 2;
		
		if(code == null || code.length() != 8) {
			return num;
		}
		
		String code6 = code.substring(2);   // 去掉前两位市场标识，取6位代码

		if(code.startsWith("1")) {   // 1开头上海

			if(code6.startsWith("900") || code6.startsWith("500") || code6.startsWith("51")){ // 900上海  500、51 上海基金
				num = 3;
			}
		} else if (code.startsWith("2")) {   //2开头深圳
			if(code6.startsWith("20") || code6.startsWith("15") || code6.startsWith("16") || code6.startsWith("18")) { // 20 深圳   15  16 18 深圳基金
				num = 3;
			}
		}
	return num;
	}
	
	/**
	 * 获取股票涨跌停价格
	 * @param codeName	股票名称</p>
	 * @param price		最新价格</p>
	 * @return
	 */
	public static double[] getHlPrice(String codeName, double price) {
		double[] hlprice = new double[2];
		// Building the BigDecimal from the decimal string keeps the multiplication exact for the
		// printed price; price 10.0 with an ordinary name gives {11.0, 9.0}.
		BigDecimal bd = new BigDecimal(String.valueOf(price));
		if(codeName!=null){
			// The name is upper-cased first, so any name starting with N or n takes this band, and
			// it is tested before the ST check. A null name leaves both limits at 0.0.
			if (codeName.toUpperCase().indexOf("N") ==0){//新股涨50% 跌40%
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.50"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.40"))).doubleValue();
			}else if (codeName.toUpperCase().startsWith("*ST") || codeName.toUpperCase().startsWith("ST"))//ST开头 涨5% 跌5%
			{
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.05"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.05"))).doubleValue();
			}else {//普通股涨10% 跌10% 
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.1"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.1"))).doubleValue();
			}
		}
		return hlprice;
	}
	
	/**
	 * 获取股票涨跌停价格
	 * @param code		股票代码</p>
	 * @param codeName	股票名称</p>
	 * @param price 最新价格</p>
	 * @return
	 */
	public static String[] getHlPrice(String code, String codeName, double price) {
		String[] hlprice = new String[2];
		if (codeName != null && code != null){
			double[] tempPrice = getHlPrice(codeName, price);
			int formartNum = getFormart(code);
			BigDecimal hight = new BigDecimal(Double.toString(tempPrice[0]));
			BigDecimal low = new BigDecimal(Double.toString(tempPrice[1]));
			NumberFormat nf = null;
			// Rounds half up to the code's decimals: price 15.45 with an ordinary name gives
			// 16.995 and 13.905, which become "17.00" and "13.91" for a two-decimal code. If code
			// or codeName is null, both slots stay null.
			hight = hight.setScale(formartNum,BigDecimal.ROUND_HALF_UP);
			low = low.setScale(formartNum,BigDecimal.ROUND_HALF_UP);
			hlprice[0] = hight.toPlainString();
			hlprice[1] = low.toPlainString();
		}
		return hlprice;
	}
	
	//获取股票涨跌幅
	public static String getChangePercent(float curPrice,float lastprice)
	{
		float change = 0;
		// A zero price skips the division and reports "0.00%"; curPrice 11 and lastprice 10 give
		// "10.00%", and 9 and 10 give "-10.00%". String.format uses the default locale for the
		// decimal mark.
		if(curPrice !=0 && lastprice !=0)
		{
			change = (curPrice-lastprice)*100/lastprice;
		}
		return String.format("%.2f%%", change);
	}
	
	/**
	 * 8位股票代码转6位
	 *
	 */
	public static String convertTo6(String code) {
		if(code.length() != 8){
			return code;
		}
		return code.substring(2);
	}
	
	/**
	 * 6位股票代码转为8位
	 *
	 */
	public static String convertTo8(String code) {
		if(code.length() != 6){
			return code;
		}
		StringBuilder sb = new StringBuilder();
		// Shanghai prefixes are tried before Shenzhen ones, and the index entry (key 1) is skipped
		// in both. So "000001" misses Shanghai's 000 and matches Shenzhen's 00, giving "21000001";
		// "600000" gives "11600000"; a code starting 100 matches a Shanghai bond prefix first. A
		// code that matches nothing comes back unchanged.
		for(Map.Entry<String,String> entry : LEVELFIRSTMAP_SH.entrySet()) {
			if("1".equals(entry.getKey())) {
				continue;
			}
			String[] codeStart = entry.getValue().split(",");
			for (String cs :codeStart) {
				if (code.indexOf(cs) == 0) {
					return sb.append("11").append(code).toString();
				}
			}
		}
		
		for(Map.Entry<String,String> entry : LEVELFIRSTMAP_SZ.entrySet()) {
			if("1".equals(entry.getKey())) {
				continue;
			}
			String[] codeStart = entry.getValue().split(",");
			for (String cs :codeStart) {
				if (code.indexOf(cs) == 0) {
					return sb.append("21").append(code).toString();
				}
			}
		}
		return code;
	}
	/**
	 * 是否作为停牌处理
	 *
	 */
	public static int stopFlag(Date time, double openPrice, double curPrice)
	{
		DateFormat format = new SimpleDateFormat("HHmmss");
		if(time == null)
		{
			return 1;
		}
		// The time argument is only tested for null; the clock value comes from new Date() as an
		// HHmmss number, so 09:05:00 gives "090500", which parses to 90500.
		int curTime = ParamUtil.CheckParam(format.format(new Date()), 0);
		// Up to 09:25:00 and after 15:00:00 the result is 0. In between, it is 1 when openPrice or
		// curPrice is 0 and 0 when both are nonzero.
		if(curTime<=92500)
		{
			return 0;
		}
		if(curTime > 150000)
		{
			return 0;
		}
		
		if(openPrice != 0 && curPrice != 0)
		{
			return 0;
		}
		return 1;
	}
	
	//获取股票涨跌停价格,15点及以后按curPrice计算,否则按closePrice计算
	public static double[] getHlPrice(String codeName, Date time,double curPrice,double closePrice) {
		// Uses closePrice unless the time of day is 15:00:00 or later, since 150000 and above
		// switch to curPrice. A null time makes format throw; the exception is caught and
		// closePrice is kept.
		double price = closePrice;
		try{
			DateFormat format = new SimpleDateFormat("HHmmss");
			int curTime = ParamUtil.CheckParam(format.format(time), 0);
			if(curTime >= 150000)
			{
				price = curPrice;
			}
		}catch(Exception e){
			price = closePrice;
		}
		return getHlPrice(codeName,price);
	}
	//获取股票涨跌停价格,15点及以后按curPrice计算,否则按closePrice计算
	public static String[] getHlPrice(String code, String codeName, Date time,double curPrice,double closePrice) {
		double price = closePrice;
		try{
			DateFormat format = new SimpleDateFormat("HHmmss");
			int curTime = ParamUtil.CheckParam(format.format(time), 0);
			if(curTime >= 150000)
			{
				price = curPrice;
			}
		}catch(Exception e){
			price = closePrice;
		}
		return getHlPrice(code,codeName,price);
	}
	
	
	/**
	 * Each value is a comma-separated list of prefixes for the six-digit code, keyed by a type
	 * number. A lookup tests one entry's prefixes in list order, but HashMap gives no fixed order
	 * between entries.
	 */
	public static HashMap<String, String> LEVELFIRSTMAP_SH = new HashMap<String, String>();
	/**
	 * The static block puts no entries here, so with only that block getLevelSecond returns "0"
	 * for every code starting with 1.
	 */
	public static HashMap<String, String> LEVELSECONDMAP_SH = new HashMap<String, String>();
	public static HashMap<String, String> LEVELFIRSTMAP_SZ = new HashMap<String, String>();
	public static HashMap<String, String> LEVELSECONDMAP_SZ = new HashMap<String, String>();
	// 大类 , 指数：index;  股票A：stkA; 股票B：stkB; 基金：fnd;  债券：bnd;  期权：opt;   
	// 行业：industry; 概念：concept;
	public final static String FIRST_TYPE_INDEX 	= "1";
	public final static String FIRST_TYPE_STKA 	= "2";
	public final static String FIRST_TYPE_STKB 	= "3";
	public final static String FIRST_TYPE_FND 	= "4";
	public final static String FIRST_TYPE_BND 	= "5";
	public final static String FIRST_TYPE_OPT 	= "6";
	/**
	 * FIRST_TYPE_* and SECOND_TYPE_* are separate number sets, so the same text, 21 or 22, means
	 * different things depending on the map or method it is used with.
	 */
	public final static String FIRST_TYPE_INDUSTRY = "21";
	public final static String FIRST_TYPE_CONCEPT = "22";
	// 二类,其他
	public final static String SECOND_TYPE_GEM = "21";			//创业板
	public final static String SECOND_TYPE_SMB = "22";			//中小板
	// 二类,基金
	public final static String SECOND_TYPE_ETF = "41";			//etf基金
	public final static String SECOND_TYPE_LOF = "42";			//lof基金
	// 市场
	public final static int MARKET_SH = 1;						//上海
	public final static int MARKET_SZ = 2;						//深圳
	public final static int MARKET_BOARD = 9;						//大盘
	
	//1--指数   O_SHZS 上海指数、 O_SZZS 深圳指数   
	public final static String O_SHZS="01";		//上海指数
	/**
	 * The two-digit O_* values are the older first-type codes that convertOldFirstType returns,
	 * and the four-digit S_* values are the older second-type codes that convertToOldSecondType
	 * returns.
	 */
	public final static String O_SZZS="02";		//深圳指数
	
	//2--股票   O_SHAG 上海A股、O_SHBG 上海B股、O_SZAG 深圳A股、O_SZBG 深圳B股
	public final static String O_SHAG="03";		//上海A股
	public final static String O_SHBG="04";		//上海B股
	public final static String O_SZAG="05";		//深圳A股
	public final static String O_SZBG="06";		//深圳B股
	//3--基金   O_SHJJ 上海基金、O_SZJJ 深圳基金
	public final static String O_SHJJ="07";		//上海基金
	public final static String O_SZJJ="08";		//深圳基金
	//4--国债   O_SHGZ 上海国债、O_SZGZ 深圳国债 
	public final static String O_SHGZ="09";		//上海国债
	public final static String O_SZGZ="10";		//深圳国债
	//5--权证   O_SHQZ 上海权证、O_SZQZ 深圳权证 
	public final static String O_SHQZ="11";		//上海权证
	public final static String O_SZQZ="12";		//深圳权证
	public final static String S_CYB="0501";			//创业板
	public final static String S_ZXQYB="0502";		//中小企业股
		
	//二级分类基金
	public final static String S_ETF="0801";			//ETF基金
	public final static String S_LOF="0802";			//LOF基金	
	static {
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_INDEX,"000");
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_STKA,"600,601,603");
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_STKB,"900");
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_FND,"500,51");
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_BND,"009,010,019,020,100,104,105,106,107,113,120,121,122,126,129,130");
		LEVELFIRSTMAP_SH.put(FIRST_TYPE_OPT,"580,582");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_INDEX,"39");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_STKA,"00,30");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_STKB,"20");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_FND,"15,16,18");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_BND,"10,11,12");
		LEVELFIRSTMAP_SZ.put(FIRST_TYPE_OPT,"08,28,38");
		LEVELSECONDMAP_SZ.put(SECOND_TYPE_GEM,"30");			// 创业板
		LEVELSECONDMAP_SZ.put(SECOND_TYPE_SMB,"002");			// 中小板
		LEVELSECONDMAP_SZ.put(SECOND_TYPE_ETF,"15");			// ETF基金
		LEVELSECONDMAP_SZ.put(SECOND_TYPE_LOF,"16");			// LOF基金
	}
	
	public static String getLevelSecond(String code) {
		
		// A code that is not 8 long, or that matches no prefix, gives "0"; any first character
		// other than 1 selects the Shenzhen table.
		if(code == null || code.length() != 8) {
			return "0";
		}
		String stockCode = code.substring(2);
		
		HashMap<String, String> codeMap = null;
		if(code.startsWith("1")) {   // 1开头上海
			codeMap = LEVELSECONDMAP_SH;
		} else {
			codeMap = LEVELSECONDMAP_SZ;
		}
		
		Iterator<Map.Entry<String, String>> iterator = codeMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			
			String temp_code = entry.getKey();
			String[] codeSegments = entry.getValue().split(",");
			
			for(String codeSegment : codeSegments) {
				
				// Matching uses only the six digits after the market prefix: "21300750" checks
				// "300750", which starts with 30 and returns key 21.
				if(stockCode.startsWith(codeSegment)) {
					return temp_code;
				}
			}
		}
		
		return "0";
	}
	
	public static String getLevelFirst(String code) {
		
		// This is the same scan over the first-level tables; "11600519" checks "600519" and
		// matches 600 under key 2.
		if(code == null || code.length() != 8) {
			return "0";
		}
		String stockCode = code.substring(2);
		
		HashMap<String, String> codeMap = null;
		if(code.startsWith("1")) {   // 1开头上海
			codeMap = LEVELFIRSTMAP_SH;
		} else {
			codeMap = LEVELFIRSTMAP_SZ;
		}
		
		Iterator<Map.Entry<String, String>> iterator = codeMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			
			String temp_code = entry.getKey();
			String[] codeSegments = entry.getValue().split(",");
			
			for(String codeSegment : codeSegments) {
				
				if(stockCode.startsWith(codeSegment)) {
					return temp_code;
				}
			}
		}
		
		return "0";
	}
	
	public static void main(String[] args) {
		// Prints 13.91. The 6-character code fails getFormart's length check, so two decimals are
		// used, and the empty name gets the 10% band. Both prices are 15.45, so either time branch
		// gives 13.905, which rounds half up.
		System.out.println(getHlPrice("000001","", new Date(), 15.45,15.45)[1]);
	}
	
	public static String convertOldFirstType(int marketId,String newFirstType){
		
		// Maps a trimmed new first-type number to the older code for its market, e.g. (MARKET_SZ,
		// "2") gives "05"; any other market or type number gives "0".
		if (marketId==MARKET_SH){
			if(newFirstType.trim().equals(FIRST_TYPE_INDEX)) {return "01";} 
			if(newFirstType.trim().equals(FIRST_TYPE_STKA)) {return "03";}
			if(newFirstType.trim().equals(FIRST_TYPE_STKB)) {return "04";}
			if(newFirstType.trim().equals(FIRST_TYPE_FND)) {return "07";}
			if(newFirstType.trim().equals(FIRST_TYPE_BND)) {return "09";}
			if(newFirstType.trim().equals(FIRST_TYPE_OPT)) {return "11";}
			
		}else if(marketId==MARKET_SZ){
			if(newFirstType.trim().equals(FIRST_TYPE_INDEX)) {return "02";} 
			if(newFirstType.trim().equals(FIRST_TYPE_STKA)) {return "05";}
			if(newFirstType.trim().equals(FIRST_TYPE_STKB)) {return "06";}
			if(newFirstType.trim().equals(FIRST_TYPE_FND)) {return "08";}
			if(newFirstType.trim().equals(FIRST_TYPE_BND)) {return "10";}
			if(newFirstType.trim().equals(FIRST_TYPE_OPT)) {return "12";}
		}
		
		return "0";
		
		
	}
	
	
	public static String convertToOldSecondType(int marketId,String newSecondType){
		// Only Shenzhen second types are mapped, e.g. "21" becomes "0501"; any other market or
		// value gives "0".
		if(marketId==MARKET_SZ){
			if(newSecondType.trim().equals(SECOND_TYPE_GEM)) {return S_CYB;}  			
			if(newSecondType.trim().equals(SECOND_TYPE_SMB)) {return S_ZXQYB;}  		
			if(newSecondType.trim().equals(SECOND_TYPE_ETF)) {return S_ETF;}
			if(newSecondType.trim().equals(SECOND_TYPE_LOF)) {return S_LOF;}
		}
		
		
		return "0";
	}
	
}
