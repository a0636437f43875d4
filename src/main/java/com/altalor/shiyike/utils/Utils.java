/*
 * Static helpers used around the app: download file naming and APK install, storage and network
 * checks, byte-size formatting, conversions from product and cart beans into cart items and
 * orders, parsing of in-app navigation paths into NaviParam objects, and regex checks for phone
 * numbers, passwords and URLs. Apart from APK_ROOT, which installAPK puts in front of the file
 * name, the shown methods share no state. convertCart2Order relies on calcuSum, and homeUrlSwitch
 * dispatches to the two private parameter parsers.
 */
package com.altalor.shiyike.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.NaviParam;
import com.altalor.shiyike.bean.Order;
import com.altalor.shiyike.bean.OrderDetail;
import com.altalor.shiyike.bean.SKU;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final String TAG = "Utils";

	/**
	 * NAVI_INTO_DETAIL is a prefix of the other two paths, so homeUrlSwitch must test the channel
	 * and search prefixes before it.
	 */
	private static final String NAVI_INTO_DETAIL  ="/p/";//进入商品详情
	private static final String NAVI_INTO_CHANNEL= "/p/channel.json";//进入频道页面 比如折扣频道列表、新品推荐列表
	private static final String NAVI_INTO_SEARCH="/p/search.json";//进入查询列表


	/**
	 * Stored on the NaviParam that homeUrlSwitch returns, so callers can tell which page its
	 * fields belong to.
	 */
	public static int PARAM_TYPE_CHANNEL=1;//频道页面参数
	public static int PARAM_TYPE_DETAIL=2;//详情页面参数
	public static int PARAM_TYPE_SEARCH=3;//查询页面参数

	public static  String getFileNameFromUrl(String url){
		String filename= "";
		int index;
		if((index = url.lastIndexOf('?')) > 1){
			filename = url.substring(url.lastIndexOf('/') + 1, index);
		}else{
			filename = url.substring(url.lastIndexOf('/') + 1);
		}

		if(filename == null || "".equals(filename.trim())){//如果获取不到文件名称
			filename = UUID.randomUUID() + ".apk";//默认取一个文件名
		}
		return filename;
	}
	public static void installAPK(Context context,String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file path is APK_ROOT plus the name derived from the URL, e.g. "/sdcard/app.apk".
		String fileName = APK_ROOT + Utils.getFileNameFromUrl(url);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Names the package installer activity by package and class explicitly, instead of letting
		// the intent resolve.
		intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		context.startActivity(intent);
	}
	/**
	 * 判断存储卡是否可以写入
	 */
	public static boolean isSdCardWrittenable() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 10 MiB: 1024 * 1024 * 10 = 10,485,760 bytes, the minimum checkAvailableStorage accepts.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 10L;//设置剩余空间最小10M
	// 获得Sd卡可用容量（字节）
	public static long getAvailableStorage() {
		String storageDirectory = null;
		storageDirectory = Environment.getExternalStorageDirectory().toString();
		Log.d(TAG, "getAvailableStorage. storageDirectory : " + storageDirectory);
		long avaliableSize = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are cast before multiplying so the product is a long; 3,000,000 blocks
			// of 4096 bytes is 12,288,000,000, well past the int range.
			avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
			Log.d(TAG, "getAvailableStorage. avaliableSize : " + avaliableSize);
		} catch (RuntimeException ex) {
			Log.e(TAG, "getAvailableStorage - exception. return 0");
			avaliableSize = 0;
		}
		return avaliableSize;
	}

	//存储空间检查
	public static boolean checkAvailableStorage() {
		Log.d(TAG, "checkAvailableStorage E");
		return getAvailableStorage() >= LOW_STORAGE_THRESHOLD ? true : false;
	}

	/**
	 * 判断当前环境是否存在sdcard
	 * 
	 * @return boolean : sdcard 存在则返回true,否则返回flase
	 */
	public static boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file can't be opened or read; decodeStream also returns null for
		// data it can't decode.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 检查网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailabel(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true as soon as any network is connected or still connecting, so a
			// connection in progress counts as available.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Uses the largest unit with a whole value: 1,572,864 gives "1.5MB" (at most two decimals),
	 * 2,560 gives "2KB" because KB uses integer division, and 500 gives "500B".
	 */
	public static String size(long size) {
		String strSize = "";
		if (size / (1024 * 1024) > 0) {
			float tmpSize = (float) (size) / (float) (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			strSize = df.format(tmpSize) + "MB";

		} else if (size / 1024 > 0) {
			strSize = (size / 1024) + "KB";
		} else
			strSize = size + "B";

		return strSize;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		BitmapDrawable d = (BitmapDrawable) drawable;
		
		Bitmap bmp = d.getBitmap();
		
		return bmp;
	}
	
	/**
	 * Copies product fields into a new cart item that starts unselected (isChoosed 0) with
	 * addCount as its quantity; the cart id is left unset, and a null sku gives null.
	 */
	public static CartSku convertSku2Cart(SKU sku,int addCount){
		CartSku csku = null;
		
		if(sku!=null){
			csku = new CartSku();
			csku.setSkuId(sku.getId());
			csku.setSkuName(sku.getName());
			csku.setAvatar(sku.getAvatar());
			csku.setPrice(sku.getPrice());
			csku.setMarketPrice(sku.getMarketPrice());
			csku.setMode(sku.getModel());
			csku.setIsChoosed(0);
			csku.setQuantity(addCount);
		}
		return csku;
	}
	public static Order convertCart2Order(CartStore cstore,int source,int deliveryType,int addressId,String date){
		Order order = null;
		
		// Returns null unless cstore is present and both source and deliveryType are positive.
		if(cstore == null ||source<=0 || deliveryType<=0){
			LogUtil.d("", "#### convert Order param is error, cstore: "+cstore + ",source: "+source+", deliveryType: "+deliveryType+", date: "+date);
			return order;
		}
		
		// The total counts only selected items, so it agrees with the details added below, which
		// skip unselected ones too.
		double totalSum = calcuSum(cstore);
		//此处求订单金额
		
		order = new Order();
		order.setStoreId(cstore.getId());
		
		order.setSource(source);
		order.setDeliveryType(deliveryType);
		// The address id is copied only when deliveryType is 200; any other type leaves it at its
		// default.
		if(deliveryType == 200){
			order.setAddressId(addressId);
		}
		order.setDeliveryTime(date);
		order.setMessage(cstore.getUserMsg());
		
		order.setTotalAmount(totalSum);
		order.setDiscountAmount(0);
		order.setFreightAmount(0);
		// With discount and freight fixed at 0, the receivable amount equals the selected-items
		// sum.
		order.setReceivableAmount(order.getFreightAmount() + totalSum);
		
		if(cstore.getSkus()!=null&&cstore.getSkus().size()>0){
			for(CartSku csku : cstore.getSkus()){
				if(csku.getIsChoosed()==1){
					OrderDetail detail = new OrderDetail();
					detail.setSkuId(csku.getSkuId());
					detail.setQuantity(csku.getQuantity());
					
					order.addOrderDetail(detail);
				}
			}
		}
		
		return order;
	}
	
	/**
	 * Sums price times quantity over selected items only: prices 2.5 and 4.0 with quantities 2 and
	 * 1, both selected, give 9.0. Unselected items add nothing, and a null store or empty list
	 * gives 0.
	 */
	public static double calcuSum(CartStore cstore){
		double sum = 0;
		if(cstore==null || cstore.getSkus() == null ||cstore.getSkus().size()<=0){
			return sum;
		}
		
		for(CartSku sku : cstore.getSkus()){
			if(sku.getIsChoosed()==1){
				sum += sku.getPrice() * sku.getQuantity();
			}
		}
		
		return sum;
	}
	/**
	 * 判断手机号
	 * @param mobiles
	 * @return
	 */
	public static  boolean isMobileNO(String mobiles){
	  // Needs exactly 11 digits: an allowed three-digit prefix from the 13x, 15x or 18x groups,
	  // then eight more digits. "13812345678" and "15012345678" match, but "15412345678" does not.
	  Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
	  Matcher m = p.matcher(mobiles);  
	  System.out.println(m.matches()+"---");  
	  return m.matches();  
	}


	/**
	 * Joined straight onto the file name in installAPK, so it must end with '/'.
	 */
	public static String APK_ROOT = "/sdcard/";
	public static  int[] progress = new int[3];//下载进度
	//处理url跳转
	public static Object  homeUrlSwitch(String url){
		Object ret=null;
		if(url!=null){
			if(url.startsWith(NAVI_INTO_CHANNEL)){//频道页面

				NaviParam objparam=null;
				String param=null;
				int index=-1;
				// Skips the prefix plus one separator character:
				// "/p/channel.json?storeId=3&channelId=9" yields "storeId=3&channelId=9". Because
				// of the startsWith check, indexOf returns 0 here.
				index=url.indexOf(NAVI_INTO_CHANNEL)+NAVI_INTO_CHANNEL.length()+1;
				// When nothing follows the separator, param stays null and the method falls
				// through to return null.
				if(index<url.length()){
					param=url.substring(index);
				}


				if(!CString.isNullOrEmpty(param)){
					objparam=ParseParamChannel(param);
					objparam.setParamType(PARAM_TYPE_CHANNEL);
					ret=objparam;
					return ret;
				}

			}else if(url.startsWith(NAVI_INTO_SEARCH)){//查询页面

				NaviParam objparam=null;
				String param=null;
				int index = -1;
				index=url.indexOf(NAVI_INTO_SEARCH)+NAVI_INTO_SEARCH.length()+1;

				if(index<url.length()&&index>=0){
					param = url.substring(index);
				}

				if(!CString.isNullOrEmpty(param)){
					objparam=ParseParamSearch(param);
					objparam.setParamType(PARAM_TYPE_SEARCH);
					ret=objparam;
					return ret;
				}

			}else if(url.startsWith(NAVI_INTO_DETAIL)){//进入詳情
				NaviParam objparam=null;

				// Parses paths like "/p/123.json?storeId=3": the id lies between the last '/' and
				// the first '.', giving 123, and the text after '?' goes to the search parser.
				// Without a '?', paramStart is -1 and the whole URL is parsed; it has no usable
				// pair, so only skuId gets set.
				int diveIndex=url.indexOf(".");
				int startIndex=url.lastIndexOf("/");
				int paramStart=url.indexOf("?");
				String strParam=url.substring(paramStart+1);
				String skuId=url.substring(startIndex+1,diveIndex);
				objparam=ParseParamSearch(strParam);
				objparam.setParamType(PARAM_TYPE_DETAIL);
				if(!TextUtils.isEmpty(skuId))
				{
					// parseInt throws NumberFormatException when the id segment is not a number.
					objparam.setSkuId(Integer.parseInt(skuId));
				}
				ret=objparam;
				return ret;
			}
		}

		return null;
	}



	//解析频道页面传递的参数
	private static NaviParam ParseParamChannel(String str){
		NaviParam param=null;
		if(str!=null){
			param=new NaviParam();
			// Splits on '&' and then '=', and matches keys by prefix, so "storeIdX=4" also sets
			// storeId. Pairs without a value are skipped, and a non-numeric value makes parseInt
			// throw.
			String[] strlist=str.split("&");

			for(String s:strlist){
				String[] keyvalue=s.split("=");
				if(keyvalue.length<2){//没有值的参数略过
					continue;
				}
				if(keyvalue[0].startsWith("storeId")){
					param.setStoreId(Integer.parseInt(keyvalue[1]));
				}else if(keyvalue[0].startsWith("siteId")){
					param.setSiteId(Integer.parseInt(keyvalue[1]));
				}else if(keyvalue[0].startsWith("channelId")){
					param.setChannelId(Integer.parseInt(keyvalue[1]));
				}
			}
			return param;
		}
		return param;
	}



	//解析查询页面传递的参数
	private static NaviParam ParseParamSearch(String str){
		NaviParam param=null;
		if(str!=null){
			param=new NaviParam();
			// Splits the same way as the channel parser; keyword is stored as it appears, without
			// URL decoding, and lat and lng are parsed as doubles.
			String[] strlist=str.split("&");

			for(String s:strlist){
				String[] keyvalue=s.split("=");
				if(keyvalue.length<2){//没有值的参数略过
					continue;
				}
				if(keyvalue[0].startsWith("storeId")){
					param.setStoreId(Integer.parseInt(keyvalue[1]));
				}else if(keyvalue[0].startsWith("keyword")){
					param.setKeyword(keyvalue[1]);
				}else if(keyvalue[0].startsWith("lat")){
					param.setLat(Double.parseDouble(keyvalue[1]));
				}else if(keyvalue[0].startsWith("lng")){
					param.setLng(Double.parseDouble(keyvalue[1]));
				}else if(keyvalue[0].startsWith("categoryId")){
					param.setCategoryId(Integer.parseInt(keyvalue[1]));
				}else if(keyvalue[0].startsWith("groupId")){
					param.setGroupId(Integer.parseInt(keyvalue[1]));
				}
			}
			return param;
		}
		return param;
	}

	//手机号码的判断
	public static boolean jadgePhone(String phone) {
		// Looser than isMobileNO: any 11 digits that start with 1 and have 3-9 second;
		// "19912345678" passes here but not there.
		String regex = "1[3-9][0-9]{9}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	//6到20位不能为纯数字 不能为纯字母
	public static boolean jadgePassword(String pwd) {
		// The two lookaheads reject all-digit and all-letter strings, so "abc123" passes while
		// "123456" and "abcdef" fail; only 6 to 20 ASCII letters and digits are allowed.
		String regex="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}
	
	//Url校验
	public static boolean isValidUrl(String text){
		Pattern p = Pattern.compile(
				"((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?"
				,Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = p.matcher(text);
		return matcher.matches();
	}

}
