/*
 * Quote helpers for Shanghai, Shenzhen and futures codes: they derive price precision, daily price
 * limits and percentage change, convert between six-character codes and eight-character codes
 * prefixed by market digit and kind digit, and classify codes by prefix. The static prefix maps
 * filled in the static block are the shared state that convertTo8, getLevelFirst and
 * getLevelSecond scan for the first prefix the six-character body starts with. The String
 * getHlPrice variants round the double ones to getFormart's precision, and the time-aware variants
 * first choose between current and closing price.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 报价交易工具类
 */
public class QuoteUtil {
	
	/**
	 * 获取股票格式化数据位数
	 */
	public static int getFormart(String code) {
		
		// Six-digit numeric codes get 2 decimals, other codes starting with 6 and not eight long
		// get 3. The rest are judged by the body after two characters: Shanghai bodies starting
		// 900, 500 or 51 and Shenzhen bodies starting 20, 15, 16 or 18 get 3; e.g. "11510050"
		// gives 3, "11600000" gives 2.
		int num = 2;
		if(code.length() == 6 && isNumeric(code)){//6位数字代码保留2位小数
			return num;
		}else if(code.startsWith("6") && code.length() != 8){
			return 3;
		}
		//股基3位小数，其他2位小数
		String stockCode = code.substring(2);//去掉前面两位
		if(code.startsWith("1")){
			
			if(stockCode.startsWith("900") || stockCode.startsWith("500")  || stockCode.startsWith("51")){
				num = 3;
			}
		}else if(code.startsWith("2")){
			if ( stockCode.startsWith("20") || stockCode.startsWith("15") || stockCode.startsWith("16") || stockCode.startsWith("18") ) {
				num = 3;
			}
		}
		return num;
	}
	
	
	
	/**
	 * 计算涨跌停价格
	 * @param codeName 名称
	 * @param price 价格
	 */
	public static double[] getHlPrice(String codeName, double price) {
		
		// Index 0 holds the upper limit, index 1 the lower; a null name leaves both 0.
		double[] hlprice = new double[2];
		// Building from the decimal string avoids binary error in the multiplications. Names
		// starting with N (any case) get +50%/-40%, names starting with ST or *ST get ±5%, others
		// ±10%; price 10 with an ordinary name gives {11.0, 9.0}.
		BigDecimal bd = new BigDecimal(String.valueOf(price));
		if(codeName != null ){
			
			if(codeName.toUpperCase().indexOf("N") == 0){
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.50"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.40"))).doubleValue();
			}else if(codeName.toUpperCase().startsWith(("*ST")) || codeName.toUpperCase().startsWith("ST")){
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.05"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.05"))).doubleValue();
			}else{
				hlprice[0] = bd.add(bd.multiply(new BigDecimal("0.1"))).doubleValue();
				hlprice[1] = bd.subtract(bd.multiply(new BigDecimal("0.1"))).doubleValue();
			}
		}
		return hlprice;
	}
	
	/**
	 * 计算涨跌停价格
	 * @param code 代码
	 * @param codeName 名称
	 * @param price 价格
	 */
	public static String[] getHlPrice(String code, String codeName, double price) {
		
		// Both entries stay null when code or codeName is null.
		String[] hlprice = new String[2];
		if(codeName == null || code == null){
			return hlprice;
		}
		double[] tempPrice = getHlPrice(codeName, price);
		int formartNum = QuoteUtil.getFormart(code);
		//使用BigDecimal保留精度
		BigDecimal hight = new BigDecimal(Double.toString(tempPrice[0]));
		BigDecimal low = new BigDecimal(Double.toString(tempPrice[1]));
		
		
		NumberFormat nf = null;
		
		// Half-up rounding to the code's precision; code "000001" at price 15.45 has raw limits
		// 16.995 and 13.905, returned as "17.00" and "13.91".
		hight = hight.setScale(formartNum, BigDecimal.ROUND_HALF_UP);
		low = low.setScale(formartNum, BigDecimal.ROUND_HALF_UP);
		
		hlprice[0] = hight.toPlainString();
		hlprice[1] = low.toPlainString();
		
		return hlprice;
	}
	
	/**
	 * 计算涨跌幅
	 */
	public static String getChangePercent(float curPrice, float lastprice) {
		
		float change = 0;
		// If either price is 0 the change is reported as 0.00%; 11 against 10 gives "10.00%".
		if(curPrice != 0 && lastprice != 0){
			change = (curPrice - lastprice) * 100/lastprice;
		}
		return  String.format("%.2f%%", change);
	}
	
	/**
	 * u8码转u6码
	 */
	public static String convertTo6(String code){
		// Only eight-character codes lose their two-character prefix: "11600000" becomes "600000".
		if(code.length() != 8){
			return code;
		}
		return code.substring(2);
	}
	
	/**
	 * 期货u8码转u6码
	 */
	public static String futConvertTo6(String code){
		// Drops the first two characters whatever the length, so the code needs at least two.
		return code.substring(2);
	}
	
	/**
	 * u6码转u8码
	 */
	public static String convertTo8(String code){
		
		// Index prefixes (key "1") are skipped and Shanghai is tried before Shenzhen: "600000"
		// becomes "11600000", while "000001" misses every non-index Shanghai prefix and becomes
		// "21000001"; unmatched codes come back unchanged.
		if(code.length() != 6){
			return code;
		}

		
		StringBuilder sb = new StringBuilder();
		
		for (Map.Entry<String, String> entry : LEVELFIRSTMAP_SH.entrySet()) {
			
			if("1".equals(entry.getKey())){
				continue;
			}
			String[] codeStart = entry.getValue().split(",");
			
			for (String cs : codeStart) {
				if(code.indexOf(cs) == 0){
					return sb.append("11").append(code).toString();//1-上海
				}
			}
		}
		
		for (Map.Entry<String, String> entry : LEVELFIRSTMAP_SZ.entrySet()) {
			
			if("1".equals(entry.getKey())){
				continue;
			}
			String[] codeStart = entry.getValue().split(",");
			
			for (String cs : codeStart) {
				if(code.indexOf(cs) == 0){
					return sb.append("21").append(code).toString();//2-深圳
				}
			}
		}
		return code;
	}

	public static String convertTo6(String code, int marketid) {
		// Markets 3 to 6 always lose the first two characters; any other market only for
		// eight-character codes.
		if(marketid == 6 || marketid == 5 || marketid == 4 || marketid == 3){
			return code.substring(2);
		}else if(code.length() != 8){
			return code;
		}
		return code.substring(2);
	}
	
	public static String convertTo8(String code, int marketID) {
		
		// Futures markets prepend the market number and "1": market 4 with "AB" gives "41AB".
		if(marketID == MARKET_SHFE || marketID == MARKET_CZCE || marketID == MARKET_DCE){
			return "" + marketID +"1"+ code;
		} else if (marketID == 6) {
			//数字代码加“61”，其他代码加“60”
			if(isNumeric(code)){
				return "61" + code;
			}else{
				return "60" + code;
			}
		}
		if(code.length() != 6){
			return code;
		}
		
		StringBuilder sb = new StringBuilder();
		
		// Unlike the one-argument overload, index prefixes count and give 0 as second digit:
		// market 1 with "000001" gives "10000001". No prefix here begins another key's prefix, so
		// HashMap iteration order cannot change the result.
		if (marketID == MARKET_SH) {  // 1-上海
			for (Map.Entry<String, String> entry : LEVELFIRSTMAP_SH.entrySet()) {
				
				boolean isExponent = false;
				if("1".equals(entry.getKey())){
					isExponent = true;
				}
				String[] codeStart = entry.getValue().split(",");
				
				for (String cs : codeStart) {
					
					if(code.indexOf(cs) == 0 && isExponent){
						return sb.append("10").append(code).toString();//1-上海-指数
					}
					if(code.indexOf(cs) == 0 && !isExponent){
						return sb.append("11").append(code).toString();//1-上海
					}
				}
			}
		}else if (marketID == MARKET_SZ) { //2-深圳
			for (Map.Entry<String, String> entry : LEVELFIRSTMAP_SZ.entrySet()) {
				
				boolean isExponent = false;
				if("1".equals(entry.getKey())){
					isExponent = true;
				}
				String[] codeStart = entry.getValue().split(",");
				
				for (String cs : codeStart) {
					
					if(code.indexOf(cs) == 0 && isExponent){
						return sb.append("20").append(code).toString();//2-深圳-指数
					}
					if(code.indexOf(cs) == 0 && !isExponent){
						return sb.append("21").append(code).toString();//2-深圳
					}
				}
			}
		}
		
		return code;
	}
	
	/**
	 * 期货码转u8
	 */
	public static String futCodeConvert(String code, int marketID){
		
		// Same prefixing as the futures branch of convertTo8, for any market.
		return "" + marketID +"1"+ code;
	}
	
	/**
	 * 停牌标志：交易时段内开盘价或现价为0时返回1
	 */
	public static int stopFlag(Date time, double openPrice, double curPrice) {
		// A null time gives 1; otherwise the window test reads the current clock as HHmmss. Only
		// after 09:25:00 and up to 15:00:00 can the result be 1, when open or current price is 0:
		// at 10:30:00 with openPrice 0 it is 1.
		DateFormat format = new SimpleDateFormat("HHmmss");
		if(time == null){
			return 1;
		}
		int curTime = ParamUtil.CheckParam(format.format(new Date()), 0);
		if(curTime <= 92500){
			return 0;
		}
		if(curTime > 150000){
			return 0;
		}
		if(openPrice != 0 && curPrice != 0){
			return 0;
		}
		return 1;
	}
	
	/**
	 * 计算涨跌停价格，15点以后以现价为基准
	 */
	public static double[] getHlPrice(String codeName, Date time, double curPrice, double closePrice) {
		// From 15:00:00 (150000) on the limits are based on curPrice, before that on closePrice;
		// any exception while formatting keeps closePrice.
		double price = closePrice;
		try{
			DateFormat format = new SimpleDateFormat("HHmmss");
			int curTime = ParamUtil.CheckParam(format.format(time), 0);
			if(curTime >= 150000){
				price = curPrice;
			}
		}catch(Exception e){
			price = closePrice;
		}
		return getHlPrice(codeName, price);
	}
	
	/**
	 * 计算涨跌停价格，15点以后以现价为基准
	 */
	public static String[] getHlPrice(String code, String codeName, Date time, double curPrice, double closePrice) {
		// Same price choice, then rounded through getHlPrice(code, codeName, price).
		double price = closePrice;
		try{
			DateFormat format = new SimpleDateFormat("HHmmss");
			int curTime = ParamUtil.CheckParam(format.format(time), 0);
			if(curTime >= 150000){
				price = curPrice;
			}
		}catch(Exception e){
			price = closePrice;
		}
		return getHlPrice(code, codeName, price);
	}
	
	//上海市场
	 public static HashMap<String, String> LEVELFIRSTMAP_SH = new HashMap<String, String>();
	
	//上海市场
	public static HashMap<String, String> LEVELSECONDMAP_SH = new HashMap<String, String>();
	
	 //深圳市场
	 public static HashMap<String, String> LEVELFIRSTMAP_SZ = new HashMap<String, String>();
	
	//深圳市场
	public static HashMap<String, String> LEVELSECONDMAP_SZ = new HashMap<String, String>();
	
	public static final String FIRST_TYPE_INDEX = "1"; //一级指数

	public static final String FIRST_TYPE_STKA = "2"; //A股

	public static final String FIRST_TYPE_STKB = "3"; //B股

	public static final String FIRST_TYPE_FND = "4";//基金

	public static final String FIRST_TYPE_BND = "5"; //债券

	public static final String FIRST_TYPE_OPT = "6";//期权

	public static final String FIRST_TYPE_FUT = "7";//期货

	public static final String FIRST_TYPE_INDUSTRY="21"; //板块沪深：行业板块

	public static final String FIRST_TYPE_CONCEPT="22"; //板块沪深：概念板块
	
	public static final String SECOND_TYPE_GEM="21"; //创业板

	public static final String SECOND_TYPE_SMB="22"; //中小板

	public static final String SECOND_TYPE_ETF ="41"; //ETF基金

	public static final String SECOND_TYPE_LOF ="42"; //LOF基金
	
	/**
	 * Market numbers 1 and 2 are also the first digit of the eight-character codes built by
	 * convertTo8.
	 */
	public static final int MARKET_SH = 1; // 上海
	public static final int MARKET_SZ = 2; // 深圳
	public static final int MARKET_BOARD = 9; // 板块
    public static final int MARKET_SHFE = 3; // 上海期货
    public static final int MARKET_CZCE = 4; // 郑州期货
    public static final int MARKET_DCE = 5; // 大连期货
	
	public static final String O_SHZS = "01";//上海指数
	public static final String O_SZZS = "02";//深圳指数 
	public static final String O_SHAG = "03";//上海A股 
	public static final String O_SHBG = "04";//上海B股 
	public static final String O_SZAG = "05";//深圳A股 
	public static final String O_SZBG = "06";//深圳B股 
	public static final String O_SHJJ = "07";//上海基金 
	public static final String O_SZJJ = "08";//深圳基金 
	public static final String O_SHGZ = "09";//上海债券 
	public static final String O_SZGZ = "10";//深圳债券 
	public static final String O_SHQZ = "11";//上海权证 
	public static final String O_SZQZ = "12";//深圳权证 
	
	public static final String S_CYB = "0501";//创业板
	public static final String S_ZXQYB = "0502";//中小企业板
	public static final String S_ETF = "0801";//ETF基金
	public static final String S_LOF = "0802";//LOF基金
	
	    
	    static{
			//一级分类
			LEVELFIRSTMAP_SH.put("1", "000");
			// Keys are FIRST_TYPE_* codes, values comma-separated prefixes of the six-character
			// body; key "1" marks index codes.
			LEVELFIRSTMAP_SH.put("2", "600,601,603,732");
			LEVELFIRSTMAP_SH.put("3", "900");
			LEVELFIRSTMAP_SH.put("4", "50,51,52");
			LEVELFIRSTMAP_SH.put("5", "009,010,019,020,100,104,105,106,107,113,120,121,122,126,129,130");
			LEVELFIRSTMAP_SH.put("6", "580,582");
			
			LEVELFIRSTMAP_SZ.put("1", "39");
			LEVELFIRSTMAP_SZ.put("2", "00,30");
			LEVELFIRSTMAP_SZ.put("3", "20");
			LEVELFIRSTMAP_SZ.put("4", "15,16,18");
			LEVELFIRSTMAP_SZ.put("5", "10,11,12,13");
			LEVELFIRSTMAP_SZ.put("6", "08,28,38");
			
            //二级分类
            LEVELSECONDMAP_SZ.put("21", "30");
            // Keys are SECOND_TYPE_* codes; only the Shenzhen second-level map receives entries in
            // this block.
            LEVELSECONDMAP_SZ.put("22", "002");
           
            LEVELSECONDMAP_SZ.put("41", "15");
            LEVELSECONDMAP_SZ.put("42", "16");
			
	    }
		
		/**
		 * 取得二级分类数据
		 */
		public static String getLevelSecond(String code){
			// A leading 1 selects the Shanghai map, anything else Shenzhen, and the first matching
			// key wins, else "0": "21300001" gives "21", "21002001" gives "22".
			if(code == null || code.length() != 8){
				return "0";
			}
			
			String stockCode = code.substring(2);//去掉前面两位
			HashMap<String, String> codeMap = null;
			if(code.startsWith("1")){
				codeMap = LEVELSECONDMAP_SH;
			}else{
				codeMap = LEVELSECONDMAP_SZ;
			}
			
			Iterator<Map.Entry<String, String>> iterator = codeMap.entrySet().iterator();
			
			while (iterator.hasNext()) {
				
				Map.Entry<String, String> entry = iterator.next();
				String temp_code = entry.getKey();
				String[] codeSegments = entry.getValue().split(",");
				
				for (String codeSegment : codeSegments) {
					
					if (stockCode.startsWith(codeSegment)) {
						return temp_code;
					}
				}
			}
			return "0";
		}
		
		/**
		 * 取得一级分类数据
		 */
		public static String getLevelFirst(String code){

			// The first character is parsed as the market, so it must be a digit. Futures give
			// "7"; market 6 gives "2" for all-digit codes, else "1"; other codes need eight
			// characters and are matched by prefix: "10000001" gives "1".
			int marketid  = Integer.parseInt(code.substring(0, 1));
			if(marketid == MARKET_SHFE || marketid == MARKET_CZCE|| marketid == MARKET_DCE ){
				return "7";
			}else if (marketid == 6) {
				if(isNumeric(code)){
					return "2";
				}else{
					return "1";
				}
			}
			
			if(code == null || code.length() != 8){
				return "0";
			}
			
			String stockCode = code.substring(2);//去掉前面两位
			HashMap<String, String> codeMap = null;
			if(code.startsWith("1")){
				codeMap = LEVELFIRSTMAP_SH;
			}else{
				codeMap = LEVELFIRSTMAP_SZ;
			}
			
			Iterator<Map.Entry<String, String>> iterator = codeMap.entrySet().iterator();
			
			while (iterator.hasNext()) {
				
				Map.Entry<String, String> entry = iterator.next();
				String temp_code = entry.getKey();
				String[] codeSegments = entry.getValue().split(",");
				
				for (String codeSegment : codeSegments) {
					
					if (stockCode.startsWith(codeSegment)) {
						return temp_code;
					}
				}
			}
			return "0";
		}
		
		/**
		 * Both prices are 15.45 and the name is empty, so the ordinary ±10% rule prints "13.91".
		 */
		public static void main(String[] args) {

			System.out.println(getHlPrice("000001", "", new Date(), 15.45, 15.45)[1]);
		}
		
		
/**
 * Trimmed new first-level types map to two-digit codes per market: market 2 with " 4 " gives "08";
 * futures, unknown types and other markets give "0".
 */
public static String convertOldFirstType(int marketId, String newFirstType) {
        
        if (marketId == MARKET_SH) {
            if (newFirstType.trim().equals(FIRST_TYPE_INDEX)) {
                return O_SHZS;
            }
            if (newFirstType.trim().equals(FIRST_TYPE_STKA)) {
                return O_SHAG;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_STKB)) {
                return O_SHBG;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_FND)) {
                return O_SHJJ;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_BND)) {
                return O_SHGZ;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_OPT)) {
                return O_SHQZ;
            }
            
        } else if (marketId == MARKET_SZ) {
            if (newFirstType.trim().equals(FIRST_TYPE_INDEX)) {
                return O_SZZS;
            }
            if (newFirstType.trim().equals(FIRST_TYPE_STKA)) {
                return O_SZAG;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_STKB)) {
                return O_SZBG;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_FND)) {
                return O_SZJJ;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_BND)) {
                return O_SZGZ;
            }
			if (newFirstType.trim().equals(FIRST_TYPE_OPT)) {
                return O_SZQZ;
            }
        }
        
        return "0";
    }
	
	/**
	 * Only Shenzhen types map to four-digit codes, "41" giving "0801"; everything else gives "0".
	 */
	public static String convertToOldSecondType(int marketId, String newSecondType) {
        
        if (marketId == MARKET_SZ) {
            if (newSecondType.trim().equals(SECOND_TYPE_GEM)) {
                return S_CYB;
            }
            if (newSecondType.trim().equals(SECOND_TYPE_SMB)) {
                return S_ZXQYB;
            }
            if (newSecondType.trim().equals(SECOND_TYPE_ETF)) {
                return S_ETF;
            }
            if (newSecondType.trim().equals(SECOND_TYPE_LOF)) {
                return S_LOF;
            }
        }
        
        return "0";
    }
    public static boolean isNumeric(String str){ 
    	// The pattern allows zero digits, so the empty string counts as numeric.
    	Pattern pattern = Pattern.compile("[0-9]*"); 
    	Matcher isNum = pattern.matcher(str);
    	if( !isNum.matches() ){
    		return false; 
    	} 
    	return true; 
    } 
}
