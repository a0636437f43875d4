/*
 * Turns server requests made through NetOper into typed results for listener callbacks, behind one
 * shared instance that is created eagerly. A typical request method hands NetOper either an
 * ICallback or a plain OkHttp Callback. When the reply arrives it reads the body once as text,
 * parses it with JsResponseInfo.parseResponse, picks a branch from the HTTP code and often from
 * the reply's status string, then pulls out info, data or a list and calls the listener with a
 * result code. The session token mToken is the only instance field that changes: login sets or
 * clears it, and logout empties it along with the stored member values in Constants and
 * ConfigUtil. The static request methods read no instance field.
 */
package com.altalor.shiyike.netapi;

import android.os.Binder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.City;
import com.altalor.shiyike.bean.CollectProduct;
import com.altalor.shiyike.bean.DeliveryInfo;
import com.altalor.shiyike.bean.LogisticBean;
import com.altalor.shiyike.bean.Member;
import com.altalor.shiyike.bean.MyAddress;
import com.altalor.shiyike.bean.MyCatagory;
import com.altalor.shiyike.bean.Order;
import com.altalor.shiyike.bean.ProductInfo;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.bean.ServerUrl;
import com.altalor.shiyike.bean.ShareInfo;
import com.altalor.shiyike.bean.StoreInfoBean;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.listener.ICallback;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IChannelListener;
import com.altalor.shiyike.netapi.listener.ICityListListener;
import com.altalor.shiyike.netapi.listener.IGoodsListener;
import com.altalor.shiyike.netapi.listener.IHomeDataListener;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.netapi.listener.IListener;
import com.altalor.shiyike.netapi.listener.ILoginListener;
import com.altalor.shiyike.netapi.listener.IMsgListener;
import com.altalor.shiyike.netapi.listener.IOrderListener;
import com.altalor.shiyike.netapi.listener.IOrderPayListener;
import com.altalor.shiyike.netapi.listener.ISearchTipsListener;
import com.altalor.shiyike.netapi.listener.ISignPayListener;
import com.altalor.shiyike.netapi.listener.IUserInfoListener;
import com.altalor.shiyike.netapi.listener.IVersionListener;
import com.altalor.shiyike.netapi.typedef.JsChannelInfo;
import com.altalor.shiyike.netapi.typedef.JsGeneralInfo;
import com.altalor.shiyike.netapi.typedef.JsHomeInfo;
import com.altalor.shiyike.netapi.typedef.JsMsgInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;
import com.altalor.shiyike.netapi.typedef.JsPayInfo;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.netapi.typedef.JsSearchTipsInfo;
import com.altalor.shiyike.netapi.typedef.JsSignPayInfo;
import com.altalor.shiyike.netapi.typedef.JsVerifyInfo;
import com.altalor.shiyike.netapi.typedef.JsVersionInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds the shared session token and offers one method per server call. Each method reports its
 * outcome only through the listener it was given, from inside the request callback. On some
 * failure paths no call is made at all, as noted per method.
 */
public class NetApi extends Binder {
	public static final String TOKEN = "token";
	private final String TAG = NetApi.class.getSimpleName();

	/**
	 * Created during class initialization, so getInstance needs no null check or locking, and
	 * every caller shares the same token.
	 */
	private static NetApi mInstance = new NetApi();

	/**
	 * Session token. It is set from Member.getToken after a login whose status ends with "true". A
	 * login that fails by status or by HTTP code sets it to null, and logout sets it to "". A
	 * network failure during login leaves it unchanged.
	 */
	private String mToken;

	/**
	 * Compared with the reply's status string, but the test varies. Many methods use endsWith,
	 * getSearchTips and deleteHistoryTips use equals for "true", paying and paySucceed use
	 * startsWith, and getStoreInof uses equals for "false". In the two-branch methods, a status
	 * that matches neither test, or an empty one, leads to no listener call.
	 */
	public static final String RESPONSE_FALSE = "false";
	public static final String RESPONSE_TRUE = "true";

	private String mGuid;

	/**
	 * Private, so mInstance stays the only instance.
	 */
	private NetApi() {
	}

	public static NetApi getInstance() {
		return mInstance;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * Requests a verification code for mobile without checking the status string. On HTTP 200 the
	 * listener gets the reply's code field as an int, the parsed reply, and the code held in the
	 * JsVerifyInfo parsed from the reply's info. A network failure passes -1.
	 */
	public void getVerifyCode(String mobile, final IBaseListener listener) {
		NetOper.getVerifyCode(mobile, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onInfoGot(-1, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					// body().string() reads the whole body and closes it, and the body can be read
					// only once, so the text is kept in a local before parsing.
					String jsonstr = response.body().string();

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null) {
						JsVerifyInfo verify = jsresp
								.parseInfo(JsVerifyInfo.class);

						String resCode = jsresp.getCode();
						// Defaults to -1 when the reply has no code. A code of "0" becomes 0 and
						// an empty or absent code stays -1. A non-numeric code such as "ok" makes
						// parseInt throw NumberFormatException inside the callback, so the
						// listener is never reached.
						int code = -1;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						listener.onInfoGot(code, jsresp, verify.getCode());
					}
				} else {
					LogUtil.d("10EKE", "http error: " + response.code());
					// A non-200 reply reports the HTTP code.
					if (listener != null) {
						listener.onInfoGot(response.code(), null, null);
					}
				}
			}
		});
	}

	/**
	 * Logs in with a mobile number and verification code, and updates mToken from the outcome.
	 * HTTP 200 with a status ending in "true" parses the reply's info as a Member. A status ending
	 * in "false" clears the token and passes on the server's error text, and any other status
	 * changes nothing and calls nothing. A non-200 reply clears the token and passes the HTTP code
	 * with an empty message.
	 */
	public void login(String mobile, String verifyCode,
			final ILoginListener listener) {
		NetOper.login(mobile, verifyCode, new ICallback() {

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onLoginInfo(-1, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						Member member = jsresp
								.parseInfo(Member.class);

						// The reply's code is still parsed, so a non-numeric code throws here. The
						// id is then forced to 0, so a successful login always reports 0 to the
						// listener.
						String memberId = jsresp.getCode();
						int id = -1;
						if (memberId != null && !memberId.equals("")) {
							id = Integer.parseInt(memberId);
						}

						id = 0;
						// The listener runs before mToken is assigned, so code inside onLoginInfo
						// that calls getToken still sees the previous token. The new token is
						// stored only after the listener returns.
						listener.onLoginInfo(id, member, null);

						mToken = member.getToken();
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						mToken = null;
						listener.onLoginInfo(-1, null, jsresp.getError());
					}
				} else {
					mToken = null;
					listener.onLoginInfo(response.code(), null, "");
				}
			}
		});
	}

	/**
	 * Fetches logistics entries for id and logs the raw body. On HTTP 200 with a non-null
	 * data.list, the list is parsed into LogisticBean items and passed on. If data.list is null,
	 * no callback is made. A network failure or non-200 reply passes null.
	 */
	public void getLogisticList(String id, final IListListener iListListener) {

		NetOper.getLogisticList(id, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				iListListener.commonList(null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String str = response.body().string();
					Log.i("物流列表", str);
					JsResponseInfo responseInfo = JsResponseInfo
							.parseResponse(str);
					if (responseInfo.data.list != null) {
						List<LogisticBean> list = responseInfo.data
								.parseData(LogisticBean.class);
						iListListener.commonList(list);
					}
				} else {
					iListListener.commonList(null);
				}
			}
		});
	}

	/**
	 * Clears the session locally without sending any request. It empties mToken and the in-memory
	 * member fields, then saves empty values through ConfigUtil.
	 */
	public void logout(ICallback listener) {
		mToken = "";

		Constants.MEMBER.VALUE_NAME = "";
		Constants.MEMBER.VALUE_PWD = "";
		Constants.MEMBER.VALUE_TYPE = "";
		Constants.MEMBER.VALUE_EXPIRESIN = "";
		Constants.MEMBER.VALUE_TOKEN = "";
		ConfigUtil configUtil = ConfigUtil.getInstance();
		// Each key here is written from VALUE_NAME, which was set to "" just above, so all four
		// stored values become empty before commit saves them. VALUE_PWD is cleared only in
		// memory, since no key is written for it.
		configUtil.put("member_name", Constants.MEMBER.VALUE_NAME);
		configUtil.put("member_type", Constants.MEMBER.VALUE_NAME);
		configUtil.put("member_expiresIn",
				Constants.MEMBER.VALUE_NAME);
		configUtil.put("member_token", Constants.MEMBER.VALUE_NAME);
		configUtil.commit();

	}

	/**
	 * Loads home data for a store and a location without checking the status string. On HTTP 200
	 * the reply's info is parsed as JsHomeInfo and passed with code 0, because the parsed code is
	 * replaced by 0 before the call. A network failure passes -1 and a non-200 reply passes the
	 * HTTP code.
	 */
	public void getHomeData(int storeId, double latitude, double longitude,
			final IHomeDataListener listener) {
		NetOper.getHomeData(storeId, latitude, longitude, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onDataInfo(-1, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null) {
						JsHomeInfo homeInfo = jsresp
								.parseInfo(JsHomeInfo.class);

						String resCode = jsresp.getCode();
						int id = 0;
						if (resCode != null && !resCode.equals("")) {
							id = Integer.parseInt(resCode);
						}

						id = 0;

						listener.onDataInfo(id, homeInfo);
					}
				} else {
					if (listener != null) {
						listener.onDataInfo(response.code(), null);
					}
				}
			}
		});
	}

	public void getUserAddress(IBaseListener listener) {

	}

	/**
	 * Creates or modifies an address through NetOper.addModifyAddress. Unlike the other request
	 * methods, it parses the body with fastjson directly and walks data, then info, then id. A
	 * network failure passes -1.
	 */
	public void addModifyAddress(String addrId, String receiver,
			String mobile, String name, String detailAddress,
			String latitude, String longitude, String addrType,
			final IBaseListener listener) {
		NetOper.addModifyAddress(addrId, receiver, mobile, name, detailAddress,
				latitude, longitude, addrType, new ICallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);

						listener.onInfoGot(-1, null, null);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						super.onResponse(call, response);

						if (response.code() == 200) {
							String jsonstr = response.body().string();
							// The body must be a JSON object, because JSON.parse returns another
							// type for a top-level array or scalar and the cast then throws. For
							// example, {"data":{"info":{"id":"12"}}} yields code 200 with id "12",
							// while {"data":{}} yields -1 and no id.
							JSONObject lists = (JSONObject) JSON
									.parse(jsonstr);
							if (lists.containsKey("data")) {
								JSONObject data = lists.getJSONObject("data");
								if (data.containsKey("info")) {
									JSONObject info = data
											.getJSONObject("info");
									if (info.containsKey("id")) {
										String id = info.getString("id");
										// On success the new or modified address id is passed as
										// the third argument together with code 200. A non-200
										// reply passes its HTTP code.
										listener.onInfoGot(200, null, id);
									} else {
										listener.onInfoGot(-1, null, null);
									}

								} else {
									listener.onInfoGot(-1, null, null);
								}

							} else {
								listener.onInfoGot(-1, null, null);
							}
						} else {
							listener.onInfoGot(response.code(), null, null);
						}
					}
				});
	}

	/**
	 * Lists the collected stores by parsing the reply's data.list string as a JSON array of
	 * StoreInfoBean. The status is not consulted, so a reply whose status is "false" still goes
	 * through the parse. A network failure or non-200 reply passes null.
	 */
	public void hasCollectionStores(final IListListener listener) {
		NetOper.hasCollectionStores(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				listener.commonList(null);
			}

			@Override
			public void onResponse(Call arg0, Response arg1)
					throws IOException {
				if (arg1.code() == 200) {
					String jsonstr = arg1.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null) {

						String list = jsresp.getData().list;
						List<StoreInfoBean> citys = JSON.parseArray(list,
								StoreInfoBean.class);

						listener.commonList(citys);
					}
				} else {
					listener.commonList(null);
				}
			}
		});
	}

	/**
	 * Counterpart of hasCollectionStores for collected products, with the same result mapping. The
	 * request is NetOper.productCollection, the items are CollectProduct, and the HTTP code and
	 * raw body are printed to standard output.
	 */
	public void hasCollectionProduct(final IListListener listener) {
		NetOper.productCollection(new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.commonList(null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				System.out.println("dbg #### code ==" + response.code());
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					System.out.println("dbg #### jsonstr ==" + jsonstr);
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null) {
						String list = jsresp.getData().list;
						List<CollectProduct> citys = JSON.parseArray(list,
								CollectProduct.class);

						listener.commonList(citys);
					}
				} else {
					listener.commonList(null);
				}
			}
		});
	}

	/**
	 * Loads cities by parsing data.list into City items. Only HTTP 200 reaches the listener. A
	 * network failure or non-200 reply makes no cityList call, so a caller cannot count on being
	 * called.
	 */
	public void getCityRequest(final ICityListListener listener) {
		NetOper.getCityList(new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					String code = jsresp.getCode();

					if (listener != null) {
						String list = jsresp.getData().list;
						List<City> citys = JSON.parseArray(list, City.class);

						listener.cityList(citys);

					}
				}
			}
		});

	}

	/**
	 * Sends a collect request for action and dstId. On HTTP 200 the listener gets 200, the parsed
	 * reply and its raw status string, whatever that status is, so success has to be judged from
	 * the status. A network failure or non-200 reply passes -1.
	 */
	public void collection(int action, int dstId,
			final IBaseListener iBaseListener) {
		NetOper.collection(action, dstId, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);
				iBaseListener.onInfoGot(-1, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(200, jsresp, jsresp.status);
				} else {
					iBaseListener.onInfoGot(-1, null, null);
				}
			}
		});
	}

	/**
	 * Mirror of collection that sends NetOper.cancelCollection. It uses the same mapping: 200 with
	 * the reply and status on HTTP 200, and -1 otherwise.
	 */
	public void uncollection(int action, int dstId,
			final IBaseListener iBaseListener) {
		NetOper.cancelCollection(action, dstId, new ICallback() {

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				iBaseListener.onInfoGot(-1, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(200, jsresp, jsresp.status);
				} else {
					iBaseListener.onInfoGot(-1, null, null);
				}

			}
		});
	}

	/**
	 * Searches stores, with the paging values passed as strings. On HTTP 200 the data.list array
	 * is parsed as AddressInfo, and every item gets isStoreInfo set to true before the list is
	 * delivered. A network failure or non-200 reply calls nothing.
	 */
	public void searchStoreList(String cityId, String latitude,
			String longitude, String keyword, String pageIndex,
			String pageSize, final IListListener iListListener) {
		NetOper.searchStoreList(cityId, latitude, longitude, keyword,
				pageIndex, pageSize, new ICallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						super.onResponse(call, response);
						if (response.code() == 200) {
							String jsonstr = response.body().string();
							JsResponseInfo jsresp = JsResponseInfo
									.parseResponse(jsonstr);
							String code = jsresp.getCode();

							if (iListListener != null) {
								String list = jsresp.getData().list;
								List<AddressInfo> citys = JSON
										.parseArray(list, AddressInfo.class);
								for (AddressInfo addressInfo : citys) {
									addressInfo.isStoreInfo = true;
								}
								iListListener.commonList(citys);
							}
						}
					}
				});

	}

	/**
	 * Loads the saved addresses by parsing data.list into MyAddress items. Only HTTP 200 reaches
	 * the listener, and the status is not checked.
	 */
	public void getMyAddressList(final IListListener iListListener) {
		NetOper.getMyAddressList(new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					String code = jsresp.getCode();

					if (iListListener != null) {
						String list = jsresp.getData().list;
						List<MyAddress> citys = JSON
								.parseArray(list, MyAddress.class);
						iListListener.commonList(citys);
					}
				}
			}
		});
	}

	/**
	 * Deletes the address with the given id. Only HTTP 200 reaches the listener, which receives
	 * 200, the parsed reply and its status string. A network failure or any other HTTP code is
	 * silent.
	 */
	public void delMyAddress(String id, final IBaseListener iBaseListener) {
		NetOper.delMyAddress(id, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					String code = jsresp.getCode();
					if (iBaseListener != null)
						iBaseListener.onInfoGot(200, jsresp, jsresp.status);
				}
			}
		});
	}

	/**
	 * Sends the logout request to the server. Success and network failure both pass -1 as the
	 * code, so only the second argument, the parsed reply, tells them apart. A non-200 reply calls
	 * nothing, and mToken is left as it is.
	 */
	public void unlogin(final IBaseListener iBaseListener) {
		NetOper.unLogin(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

				if (iBaseListener != null) {
					iBaseListener.onInfoGot(-1, null, null);
				}

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (iBaseListener != null) {
						iBaseListener.onInfoGot(-1, jsresp, null);
					}
				}
			}
		});
	}

	/**
	 * Requests unread-order data and logs the raw body. HTTP 200 passes 200, the parsed reply and
	 * its status. A non-200 reply passes the HTTP code, and a network failure passes -1.
	 */
	public void unReadOrder(final IBaseListener iBaseListener) {
		NetOper.unReadOrderNum(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				iBaseListener.onInfoGot(-1, null, null);
			}

			@Override
			public void onResponse(Call arg0, Response arg1)
					throws IOException {
				if (arg1.code() == 200) {
					String jsonstr = arg1.body().string();

					Log.i("-------未读订单------", jsonstr);

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (iBaseListener != null) {
						iBaseListener.onInfoGot(200, jsresp, jsresp.status);
					}
				} else {
					iBaseListener.onInfoGot(arg1.code(), null, null);
				}

			}
		});
	}

	/**
	 * Loads category data for a store and a location, logs the raw body, and parses data.list into
	 * MyCatagory items. Only HTTP 200 produces a callback, and the status is not checked.
	 */
	public void getCategoryDatas(String storeId, String latitude,
			String longitude, final IListListener iListListener) {
		NetOper.getCategoryDatas(storeId, latitude, longitude, new Callback() {

			@Override
			public void onFailure(Call call, IOException arg1) {
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();

					Log.i("-----catagory 数据-----", jsonstr);

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					String code = jsresp.getCode();

					String list = jsresp.getData().list;
					List<MyCatagory> products = JSON.parseArray(list,
							MyCatagory.class);
					iListListener.commonList(products);

				}
			}
		});
	}

	/**
	 * Confirms receipt for deliveryId. HTTP 200 passes 200, no reply object and the status string.
	 * A network failure or other HTTP code produces no callback.
	 */
	public void comfirmHasReceieveGoods(String deliveryId,
			final IBaseListener iBaseListener) {
		NetOper.comfirHasReceieveGoods(deliveryId, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(200, null, jsresp.status);
				}
			}
		});
	}

	/**
	 * Cancels the order with the given id. The result mapping matches comfirmHasReceieveGoods: 200
	 * and the status on HTTP 200, and silence otherwise.
	 */
	public void cancelOrder(String id, final IBaseListener iBaseListener) {
		NetOper.cancleOrder(id, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
			}

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(200, null, jsresp.status);
				}
			}
		});
	}

	/**
	 * Adds skuid from store storeid to the cart. On HTTP 200 the code passed is -1 even when the
	 * server accepted the request, so callers must read the status string in the third argument. A
	 * network failure or other HTTP code is silent.
	 */
	public void addShoppingCart(int storeid, String skuid,
			final IBaseListener iListListener) {
		NetOper.addShoppingCart(storeid, skuid, new Callback() {

			@Override
			public void onFailure(Call call, IOException arg1) {
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				if (response.code() == 200) {
					String jsonstr = response.body().string();

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					iListListener.onInfoGot(-1, null, jsresp.status);
				}

			}
		});
	}

	/**
	 * Fetches product detail and logs it. On HTTP 200 the listener gets -1, the parsed reply and
	 * the raw JSON text, leaving all further parsing to the caller. A network failure or other
	 * HTTP code is silent.
	 */
	public void productDetail(String productId, int storeId,
			final IBaseListener iBaseListener) {
		NetOper.productDetail(productId, storeId, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					Log.i("商品详情", jsonstr);
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(-1, jsresp, jsonstr);
				}
			}
		});
	}

	/**
	 * Fetches a product by modelId, passing productId and pids through to NetOper. A status ending
	 * in "true" parses info as ProductInfo and passes 0, a status ending in "false" passes -1 and
	 * the error text, and any other status calls nothing. A network failure passes -1 and a
	 * non-200 reply passes the HTTP code.
	 */
	public void productDetailByModel(String modelId, int storeId,
			String productId, ArrayList<String> pids,
			final IListener<ProductInfo> listener) {

		NetOper.productDetailByModel(modelId, storeId, productId, pids,
				new ICallback() {

					@Override
					public void onFailure(Call arg0, IOException e) {
						super.onFailure(arg0, e);

						if (listener != null) {
							listener.onResultGot(-1, null, null);
						}
					}

					@Override
					public void onResponse(Call arg0, Response response)
							throws IOException {
						super.onResponse(arg0, response);

						if (response.code() == 200) {
							String jsonstr = response.body().string();

							JsResponseInfo jsresp = JsResponseInfo
									.parseResponse(jsonstr);

							if (listener != null
									&& !CString.isNullOrEmpty(jsresp
											.getStatus())
									&& jsresp.getStatus().endsWith(
											RESPONSE_TRUE)) {
								ProductInfo info = jsresp
										.parseInfo(ProductInfo.class);

								int resp = 0;

								listener.onResultGot(resp, info, null);
							} else if (listener != null
									&& !CString.isNullOrEmpty(jsresp
											.getStatus())
									&& jsresp.getStatus().endsWith(
											RESPONSE_FALSE)) {
								listener.onResultGot(-1, null,
										jsresp.getError());
							}

						} else {
							if (listener != null) {
								listener.onResultGot(response.code(), null,
										null);
							}
						}
					}
				});

	}

	public void deleteAddress(String userId, String addrId,
			IBaseListener listener) {

	}

	public void getCategoryData(IBaseListener listener) {

	}

	/**
	 * Loads search suggestions for a store and a location. The success branch needs the status to
	 * equal "true" exactly, while the failure branch accepts any status ending in "false". For
	 * example, "true" gives 0 with a JsSearchTipsInfo, "false" gives -1 with no error text, and
	 * "istrue" calls nothing.
	 */
	public void getSearchTips(String storeId, double latitude,
			double longitude, final ISearchTipsListener listener) {
		NetOper.getSearchTips(storeId, latitude, longitude, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (listener != null) {
					listener.onTipsInfo(-1, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().equals(RESPONSE_TRUE)) {
						JsSearchTipsInfo tips = jsresp
								.parseInfo(JsSearchTipsInfo.class);

						int resp = 0;

						listener.onTipsInfo(resp, tips, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onTipsInfo(-1, null, null);
					}
				} else {
					if (listener != null) {
						listener.onTipsInfo(response.code(), null, null);
					}
				}
			}
		});
	}

	/**
	 * Clears the search history, using the same status tests as getSearchTips. Success passes 0
	 * with no payload, and a "false" status passes on the error text.
	 */
	public void deleteHistoryTips(final ISearchTipsListener listener) {
		NetOper.deleteHistoryTips(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (listener != null) {
					listener.onTipsInfo(-1, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().equals(RESPONSE_TRUE)) {
						int resp = 0;

						listener.onTipsInfo(resp, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onTipsInfo(-1, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onTipsInfo(response.code(), null, null);
					}
				}
			}
		});
	}

	/**
	 * Searches goods with filter, sort and paging values. A status ending in "true" parses the
	 * data list as SKU items and passes them with the reply's page info and code 0. A "false"
	 * status passes -1 with no error text. The reply's code is parsed and then replaced by 0, so a
	 * non-numeric code still throws.
	 */
	public void searchGoods(String storedId, double latitude,
			double longitude, int groupId, int categoryId, String keyword,
			int sortType, int pageIndex, int pageSize,
			final IGoodsListener listener) {
		NetOper.searchGoods(storedId, latitude, longitude, groupId,
				categoryId, keyword, sortType, pageIndex, pageSize,
				new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						if (listener != null) {
							listener.onGoodsInfo(-1, null, null);
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						if (response.code() == 200) {
							String jsonstr = response.body().string();
							JsResponseInfo jsresp = JsResponseInfo
									.parseResponse(jsonstr);

							if (listener != null
									&& !CString.isNullOrEmpty(jsresp
											.getStatus())
									&& jsresp.getStatus().endsWith(
											RESPONSE_TRUE)) {
								ArrayList<SKU> skus = jsresp
										.parseData(SKU.class);

								String resCode = jsresp.getCode();
								int code = 0;
								if (resCode != null && !resCode.equals("")) {
									code = Integer.parseInt(resCode);
								}

								code = 0;

								listener.onGoodsInfo(code, skus, jsresp
										.getData().getPageinfo());
							} else if (listener != null
									&& !CString.isNullOrEmpty(jsresp
											.getStatus())
									&& jsresp.getStatus().endsWith(
											RESPONSE_FALSE)) {
								listener.onGoodsInfo(-1, null, null);
							}
						} else {
							if (listener != null) {
								listener.onGoodsInfo(response.code(), null,
										null);
							}
						}
					}
				});
	}

	/**
	 * Sends the request only when storedId is non-empty and siteId and channelId are zero or more;
	 * pageIndex and pageSize are not checked. For example, siteId -1 only writes a debug log and
	 * the listener is never called. On a "true" status the reply's info becomes a JsChannelInfo,
	 * passed with code 0 and the page info.
	 */
	public void getChannelGoods(String storedId, int siteId, int channelId,
			int pageIndex, int pageSize, final IChannelListener listener) {
		if (!CString.isNullOrEmpty(storedId) && siteId >= 0 && channelId >= 0) {
			NetOper.getChannelGoods(storedId, siteId, channelId, pageIndex,
					pageSize, new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							if (listener != null) {
								listener.onGoodsInfo(-1, null, null, null);
							}
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							if (response.code() == 200) {
								String jsonstr = response.body().string();
								JsResponseInfo jsresp = JsResponseInfo
										.parseResponse(jsonstr);

								if (listener != null
										&& !CString.isNullOrEmpty(jsresp
												.getStatus())
										&& jsresp.getStatus().endsWith(
												RESPONSE_TRUE)) {
									JsChannelInfo channelInfo = jsresp
											.parseInfo(JsChannelInfo.class);

									int resp = 0;

									listener.onGoodsInfo(resp, channelInfo,
											jsresp.getData().getPageinfo(),
											null);
								} else if (listener != null
										&& !CString.isNullOrEmpty(jsresp
												.getStatus())
										&& jsresp.getStatus().endsWith(
												RESPONSE_FALSE)) {
									listener.onGoodsInfo(-1, null, null,
											jsresp.getError());
								}
							} else {
								if (listener != null) {
									listener.onGoodsInfo(response.code(),
											null, null, null);
								}
							}
						}
					});
		} else {
			LogUtil.d("", "get channel good request param Error!!");
		}
	}

	public void collectGood(String skuId, IBaseListener listener) {

	}

	public void collectStore(String storeId, IBaseListener listener) {

	}

	public void searchStore(String cateID, String lat, String lng,
			String keyword, String pageIndex, String pageSize,
			IBaseListener listener) {

	}

	public void getCityList(IBaseListener listener) {

	}

	public String getHelpInfo() {
		return null;
	}

	public String getQuestion() {
		return null;
	}

	public void getSharePage(IBaseListener listener) {

	}

	public void doFeedback(String questions, IBaseListener listener) {

	}

	public void doCheckUpdateVersion(String version, IBaseListener listener) {

	}

	/**
	 * Loads the member profile without checking the status. On HTTP 200 with non-null data, the
	 * info is parsed as Member and passed with code 0 and a third argument of 0. If data is null,
	 * no callback happens. A network failure passes -1 and a non-200 reply passes the HTTP code.
	 */
	public void getUserInfo(final IUserInfoListener listener) {
		NetOper.getUserInfo(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (listener != null) {
					listener.onInfoGot(-1, null, 0);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null && jsresp.getData() != null) {
						Member member = jsresp
								.parseInfo(Member.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onInfoGot(code, member, 0);
					}
				} else {
					if (listener != null) {
						listener.onInfoGot(response.code(), null, 0);
					}
				}
			}
		});
	}

	/**
	 * Updates name, sex, ageGroup and avatar, then reports the returned Member using the same
	 * mapping as getUserInfo.
	 */
	public void modifyUserInfo(String name, int sex, int ageGroup,
			String avatar, final IUserInfoListener listener) {
		NetOper.modifyUserInfo(name, sex, ageGroup, avatar, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (listener != null) {
					listener.onInfoGot(-1, null, 0);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null && jsresp.getData() != null) {
						Member member = jsresp
								.parseInfo(Member.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onInfoGot(code, member, 0);
					}
				} else {
					if (listener != null) {
						listener.onInfoGot(response.code(), null, 0);
					}
				}
			}
		});
	}

	public void getMessageList(int pageIndex, int pageSize,
			IBaseListener listener) {

	}

	/**
	 * Loads the cart grouped by store. A "true" status parses the data list as CartStore items and
	 * passes them in the third position with code 0, leaving the single-item slot null. A "false"
	 * status passes -1 and the error text, and a network failure passes -1.
	 */
	public void getCart(final ICartListener listener) {
		NetOper.getCart(new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, final Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					final JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						String code = jsresp.getCode();

						ArrayList<CartStore> cstores = jsresp
								.parseData(CartStore.class);

						int resp = 0;

						listener.onCartInfo(resp, null, cstores, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int resp = -1;

						listener.onCartInfo(resp, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null,
								response.body().toString());
					}
				}
			}
		});
	}

	/**
	 * Adds quantity of skuId from storeId to the cart. A "true" status parses info as a CartSku
	 * and passes it in the second position with code 0, and a "false" status passes -1 and the
	 * error. reduceCart, reduceCollectionCart, modifyFormCart and deleteCart below use this same
	 * mapping.
	 */
	public void addtoCart(String skuId, String storeId, int quantity,
			final ICartListener listener) {
		NetOper.addtoCart(skuId, storeId, quantity, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						// The code is parsed only to be replaced with 0. A numeric code is
						// therefore ignored, while a non-numeric one throws before the listener is
						// reached.
						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onCartInfo(code, cinfo, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Sends NetOper.reduceFromCart for skuId and storeId. Unlike addtoCart it does not parse the
	 * reply's code, so a non-numeric code cannot throw here.
	 */
	public void reduceCart(String skuId, String storeId,
			final ICartListener listener) {
		NetOper.reduceFromCart(skuId, storeId, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						int code = 0;

						listener.onCartInfo(code, cinfo, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});
	}

	public void reduceCollectionCart(String skuId, String storeId,
			final ICartListener listener) {
		// This sends the same request as reduceCart.
		NetOper.reduceFromCart(skuId, storeId, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onCartInfo(code, cinfo, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Sends NetOper.modifyFormCart with cartId and quantity. The result mapping is the same as in
	 * addtoCart.
	 */
	public void modifyFormCart(int cartId, int quantity,
			final ICartListener listener) {
		NetOper.modifyFormCart(cartId, quantity, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onCartInfo(code, cinfo, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});

	}

	/**
	 * Deletes the cart entries named in cartIds, a single string passed to NetOper as is. The
	 * result mapping is the same as in addtoCart.
	 */
	public void deleteCart(String cartIds, final ICartListener listener) {
		NetOper.deleteCart(cartIds, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onCartInfo(code, cinfo, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Clears the whole cart. The mapping matches addtoCart, except that success passes only code 0
	 * and no CartSku.
	 */
	public void ClearAllCart(final ICartListener listener) {
		NetOper.clearCart(new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						CartSku cinfo = jsresp
								.parseInfo(CartSku.class);

						String resCode = jsresp.getCode();
						int code = 0;
						if (resCode != null && !resCode.equals("")) {
							code = Integer.parseInt(resCode);
						}

						code = 0;

						listener.onCartInfo(code, null, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null);
					}
				}
			}
		});
	}

	/**
	 * Sends remark through NetOper.callback. On HTTP 200 it passes 200 and the status string;
	 * otherwise nothing is called.
	 */
	public void callback(String remark, final IBaseListener iBaseListener) {
		NetOper.callback(remark, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);
					iBaseListener.onInfoGot(200, null, jsresp.status);
				}
			}
		});
	}

	/**
	 * Loads orders filtered by type, appointStatus and payStatus, with a keyword and paging,
	 * without checking the status. On HTTP 200 the orders are parsed from the data list and passed
	 * third, with the reply's code as the result, or -1 when that code is empty. A network failure
	 * passes -1 and a non-200 reply passes the HTTP code.
	 */
	public void getOrderList(int type, int appointStatus, int payStatus,
			String keyword, int pageIdx, int pageSize,
			final IOrderListener listener) {
		NetOper.getOrderList(type, appointStatus, payStatus, keyword, pageIdx,
				pageSize, new ICallback() {

					@Override
					public void onFailure(Call call, IOException e) {
						super.onFailure(call, e);

						if (listener != null) {
							listener.onCartInfo(-1, null, null, null, null);
						}
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						super.onResponse(call, response);

						if (response.code() == 200) {
							String jsonstr = response.body().string();
							JsResponseInfo jsresp = JsResponseInfo
									.parseResponse(jsonstr);

							if (listener != null) {
								ArrayList<Order> orders = jsresp
										.parseData(Order.class);

								String resCode = jsresp.getCode();
								int code = -1;
								if (resCode != null && !resCode.equals("")) {
									code = Integer.parseInt(resCode);
								}

								listener.onCartInfo(code, null, orders, null,
										null);
							}
						} else {
							if (listener != null) {
								listener.onCartInfo(response.code(), null, null,
										null, null);
							}
						}
					}
				});
	}

	/**
	 * Fetches one order and logs it. On HTTP 200 the listener gets 200 and the raw data.info JSON
	 * string. A network failure or other HTTP code is silent.
	 */
	public void requestOrderDetail(String orderid, final IBaseListener listener) {
		NetOper.getOrderDetail(orderid, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();

					Log.i("=======订单详情=======", jsonstr);

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					String jsResponseInfo = jsresp.getData().info;

					listener.onInfoGot(200, null, jsResponseInfo);

				}
			}
		});
	}

	/**
	 * Collects storeId. On HTTP 200 it passes 200, the parsed reply and its status, and it is
	 * silent otherwise.
	 */
	public void storeCollect(int storeId, final IBaseListener listener) {
		NetOper.storeCollect(storeId, new ICallback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					String status = jsresp.status;

					listener.onInfoGot(200, jsresp, status);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

			}

		});
	}

	/**
	 * Cancels the collection of storeId, mapped exactly like storeCollect.
	 */
	public void cancleStoreCollect(int storeId, final IBaseListener listener) {
		NetOper.storeCancelCollect(storeId, new ICallback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					String status = jsresp.status;

					listener.onInfoGot(200, jsresp, status);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

			}

		});
	}

	/**
	 * Submits order and debug-logs the reply's status, data and error first. A "true" status
	 * parses info into an Order and passes it with code 0. A "false" status passes -1 with the
	 * error in the fifth position.
	 */
	public void doOrder(Order order, final IOrderListener listener) {
		NetOper.doOrder(order, new ICallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onCartInfo(-1, null, null, null, null);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();

					LogUtil.d("", " str: " + jsonstr);
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					LogUtil.d("", "#doOrder, status: " + jsresp.getStatus()
							+ " ,data: " + jsresp.getData() + " ,error: "
							+ jsresp.getError());

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						// This Order is parsed from the reply and shadows the order argument that
						// was sent, so the two are separate objects.
						Order order = jsresp.parseInfo(Order.class);

						int code = 0;

						listener.onCartInfo(code, order, null, null, null);
					} else if (!CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						listener.onCartInfo(-1, null, null, null,
								jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onCartInfo(response.code(), null, null, null,
								null);
					}
				}
			}
		});
	}

	/**
	 * Loads store info. Only a status equal to "false" counts as failure and passes -1 with the
	 * error. Any other status, null included, passes 200 with the raw data.info string, so both
	 * "true" and "" take the success path. A non-200 reply calls nothing, and a network failure
	 * passes -1.
	 */
	public void getStoreInof(int storeId, final IBaseListener iBaseListener) {
		NetOper.getStoreInfo(storeId, new Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {
				iBaseListener.onInfoGot(-1, null, null);
			}

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (RESPONSE_FALSE.equals(jsresp.status)) {
						iBaseListener.onInfoGot(-1, null, jsresp.error);
					} else {
						iBaseListener.onInfoGot(200, null,
								jsresp.getData().info);
					}
				}
			}
		});
	}

	public void getDelivery(String jsonStr, IBaseListener listener) {

	}

	public void confirmReceive(String jsonstr, IBaseListener listener) {

	}

	/**
	 * Starts payment for jsonStr with payType, testing the status with startsWith. A status
	 * starting with "true" parses info as JsPayInfo and passes 0 and its count. One starting with
	 * "false" passes -1, a count of 0 and the error. A network failure passes -1 and a non-200
	 * reply passes the HTTP code, each with count 0.
	 */
	public void paying(String jsonStr, int payType, final IOrderPayListener listener) {
		NetOper.paying(jsonStr, payType, new ICallback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					// Stays -1 unless the success branch sets it to 0, which is why the "false"
					// branch reports -1.
					int res = -1;
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().startsWith(RESPONSE_TRUE)) {
						LogUtil.d("", "### paying result result 11");
						if (jsresp.getData() != null) {
							LogUtil.d("", "### paying result body: " + jsresp.getData().info);
						}
						JsPayInfo payInfo = (JsPayInfo) jsresp.parseInfo(JsPayInfo.class);
						
						String codeStr = jsresp.getCode();
						int code = 0;
						if (codeStr != null && !codeStr.equals("")) {
							code = Integer.parseInt(codeStr);
						}
						
						code = 0;
						
						res = 0;
						listener.onInfoGot(res, payInfo.getCount(), null);
					} else if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().startsWith(RESPONSE_FALSE)) {
						LogUtil.d("", "### paying result result 22");
						listener.onInfoGot(res, 0, jsresp.getError());
					}
				} else {
					LogUtil.d("", "### paying result result 33");
					if (listener != null) {
						listener.onInfoGot(response.code(), 0, null);
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onInfoGot(-1, 0, null);
				}
			}

		});
	}

	/**
	 * Reports a successful payment for orderNo, using the same startsWith status tests and result
	 * mapping as paying.
	 */
	public void paySucceed(String orderNo, final IOrderPayListener listener) {
		NetOper.paySucceed(orderNo, new ICallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				super.onResponse(call, response);
				if (response.code() == 200) {
					int res = -1;
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().startsWith(RESPONSE_TRUE)) {
						LogUtil.d("", "### pay result result 11");
						if (jsresp.getData() != null) {
							LogUtil.d("", "### pay result body: " + jsresp.getData().info);
						}
						JsPayInfo payInfo = (JsPayInfo) jsresp.parseInfo(JsPayInfo.class);
						
						String codeStr = jsresp.getCode();
						int code = 0;
						if (codeStr != null && !codeStr.equals("")) {
							code = Integer.parseInt(codeStr);
						}
						
						code = 0;
						
						res = 0;
						listener.onInfoGot(res, payInfo.getCount(), null);
					} else if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().startsWith(RESPONSE_FALSE)) {
						LogUtil.d("", "### pay result result 22");
						listener.onInfoGot(res, 0, jsresp.getError());
					}
				} else {
					LogUtil.d("", "### pay result result 33");
					if (listener != null) {
						listener.onInfoGot(response.code(), 0, null);
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);
				
				if (listener != null) {
					listener.onInfoGot(-1, 0, null);
				}
			}
		});
	}

	/**
	 * Reports a failed payment for orderNo without checking the status. On HTTP 200 the reply's
	 * info is parsed as JsPayInfo and passed with its count and the reply's code, or -1 when that
	 * code is empty. A network failure calls nothing.
	 */
	public void payFailed(String orderNo, final IOrderPayListener listener) {
		NetOper.payFailed(orderNo, new ICallback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null) {
						JsPayInfo payInfo = (JsPayInfo) jsresp.parseInfo(JsPayInfo.class);
						
						String codeStr = jsresp.getCode();
						int code = -1;
						if (codeStr != null && !codeStr.equals("")) {
							code = Integer.parseInt(codeStr);
						}
						
						listener.onInfoGot(code, payInfo.getCount(), null);
					}
				} else {
					if (listener != null) {
						listener.onInfoGot(response.code(), 0, null);
					}
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

			}
		});
	}

	/**
	 * Static variant that uses no instance state. It passes the whole parsed reply with 200, or -1
	 * on a non-200 reply or a network failure.
	 */
	public static void getOrderList(String type, String orderState,
			String keyword, int pageIdx, int pageSize,
			final IBaseListener iBaseListener) {
		// Uses the NetOper.getOrderList overload that takes type and orderState as strings, unlike
		// the instance method's integer filters.
		NetOper.getOrderList(type, orderState, keyword, pageIdx, pageSize,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if (iBaseListener != null)
							iBaseListener.onInfoGot(-1, null, null);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						if (response.code() == 200) {
							String jsonstr = response.body().string();
							JsResponseInfo jsresp = JsResponseInfo
									.parseResponse(jsonstr);
							if (iBaseListener != null)
								iBaseListener.onInfoGot(200, jsresp, null);
						} else {
							if (iBaseListener != null)
								iBaseListener.onInfoGot(-1, null, null);
						}
					}
				});
	}

	/**
	 * Checks clientVersion with the server and logs the raw body and the branch taken. A "true"
	 * status parses info as JsVersionInfo and passes 0, since the parsed code is discarded. A
	 * "false" status passes -1 and the error. A network failure passes -1 and a non-200 reply
	 * passes the HTTP code.
	 */
	public static void checkVersion(String clientVersion,
			final IVersionListener listener) {
		NetOper.checkVersion(clientVersion, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				listener.onInfoGot(-1, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					Log.i("========================判断版本", jsonstr);
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						String code = jsresp.getCode();
						Log.i("========================判断版本", "true");
						JsVersionInfo versionInfo = jsresp
								.parseInfo(JsVersionInfo.class);

						int resp = 0;
						if (code != null && !code.equals("")) {
							resp = Integer.parseInt(code);
						}

						resp = 0;

						listener.onInfoGot(resp, versionInfo, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						Log.i("========================判断版本", "false");
						int resp = -1;
						listener.onInfoGot(resp, null, jsresp.getError());
					}
				} else {
					listener.onInfoGot(response.code(), null, null);
				}
			}

		});
	}

	public static void getMessages(int pageIdx, int pageSize,
			final IMsgListener listener) {
		// Applies paging defaults before sending. For example, pageIdx 0 and pageSize -5 are sent
		// as 1 and 20, while pageIdx 3 and pageSize 10 are sent unchanged.
		if (pageIdx <= 0) {
			pageIdx = 1;
		}
		if (pageSize <= 0) {
			pageSize = 20;
		}

		// A "true" status parses the data list as JsMsgInfo, logs the page info, and passes both
		// with code 0. A "false" status passes -1 and the error. A network failure passes -1 and a
		// non-200 reply passes the HTTP code.
		NetOper.getMessages(pageIdx, pageSize, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onMsgList(-1, null, null, null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						String code = jsresp.getCode();
						
						ArrayList<JsMsgInfo> msgList = jsresp
								.parseData(JsMsgInfo.class);

						int resp = 0;
						if (code != null && !code.equals("")) {
							resp = Integer.parseInt(code);
						}
						
						resp = 0;

						displayPageInfo(jsresp.getData().getPageinfo());
						listener.onMsgList(resp, msgList,
								jsresp.getData().getPageinfo(), null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int resp = -1;
						listener.onMsgList(resp, null, null, jsresp.getError());
					}
				} else {
					listener.onMsgList(response.code(), null, null, null);
				}
			}

		});
	}
	
	/**
	 * Loads one message. Its info is parsed into a single JsMsgInfo and wrapped in a one-element
	 * list, so it travels through the same onMsgList callback as getMessages, with no page info
	 * passed. Failure mapping matches getMessages.
	 */
	public void getMessageDetail(int msgId, final IMsgListener listener) {
		NetOper.getMessageDetail(msgId, new ICallback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						String code = jsresp.getCode();
						
						JsMsgInfo msg = jsresp.parseInfo(JsMsgInfo.class);
						int resp = 0;
						if (code != null && !code.equals("")) {
							resp = Integer.parseInt(code);
						}
						
						resp = 0;
						
						ArrayList<JsMsgInfo> msgList = new ArrayList<JsMsgInfo>();
						msgList.add(msg);
						
						displayPageInfo(jsresp.getData().getPageinfo());
						listener.onMsgList(resp, msgList, null, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int resp = -1;
						listener.onMsgList(resp, null, null, jsresp.getError());
					}
				} else {
					listener.onMsgList(response.code(), null, null, null);
				}
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				listener.onMsgList(-1, null, null, null);
			}

		});
	}
	
	/**
	 * Debug-logs count, index, size and total of a page block. A null block logs nothing, which
	 * covers replies without paging.
	 */
	private static void displayPageInfo(JsPageInfo info) {
		if (info != null) {
			LogUtil.d("", "page count: " + info.getCount());
			LogUtil.d("", "page index: " + info.getIndex());
			LogUtil.d("", "page size: " + info.getSize());
			LogUtil.d("", "page total: " + info.getTotal());
		}
	}

	/**
	 * Requests signed payment parameters for jsonStr. A "true" status parses info as
	 * JsSignPayInfo, logs two of its payment-argument fields, and passes it with code 0. A "false"
	 * status passes -1 and the error. A non-200 reply passes the HTTP code, and a network failure
	 * passes -1.
	 */
	public void getPayInfo(String jsonStr, final ISignPayListener listener) {
		NetOper.getSignPayInfo(jsonStr, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						JsSignPayInfo signPayInfo = (JsSignPayInfo) jsresp.parseInfo(JsSignPayInfo.class);
						
						LogUtil.d("", "####   pay raw alipa info: " + signPayInfo.getAlipay_args());
						LogUtil.d("", "#### pay raw weixin info: " + signPayInfo.getPrepay_id());
						
						int code = 0;
						
						listener.onInfoGot(code, signPayInfo, null);
					} else if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int code = -1;
						
						listener.onInfoGot(code, null, jsresp.getError());
					}
				} else {
					listener.onInfoGot(response.code(), null, null);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onInfoGot(-1, null, null);
			}
		});
	}

	/**
	 * Sends rawResult to the server for validation and logs the reply. A "true" status passes the
	 * parsed JsSignPayInfo with code 0, and a "false" status passes -1 with no error text. A
	 * non-200 reply passes the HTTP code, and a network failure passes -1.
	 */
	public void verifyPayResult(String rawResult, final ISignPayListener listener) {
		NetOper.verifyPayResult(rawResult, new ICallback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();

					LogUtil.d("", "verify pay result validate: " + jsonstr);

					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						JsSignPayInfo info = (JsSignPayInfo) jsresp
								.parseInfo(JsSignPayInfo.class);

						int resp = 0;
						
						listener.onInfoGot(resp, info,
								null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int resp = -1;
						
						listener.onInfoGot(resp, null, null);
					}
				} else {
					listener.onInfoGot(response.code(), null, null);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				listener.onInfoGot(-1, null, null);
			}
		});
	}

	/**
	 * Sends one poll request for orderNo per call. A "true" status passes a JsGeneralInfo parsed
	 * from info with code 0, and a "false" status passes -1 with no error text. A non-200 reply
	 * passes the HTTP code, and a network failure passes -1.
	 */
	public void pollPayResult(String orderNo, final IListener<JsGeneralInfo> pollListener) {
		NetOper.pollPayResult(orderNo, new ICallback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (pollListener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						JsGeneralInfo payInfo = (JsGeneralInfo) jsresp.parseInfo(JsGeneralInfo.class);
						
						int code = 0;
						
						pollListener.onResultGot(code, payInfo, null);
					} else if (pollListener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int code = -1;
						
						pollListener.onResultGot(code, null, null);
					}
				} else {
					pollListener.onResultGot(response.code(), null, null);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				pollListener.onResultGot(-1, null, null);
			}
		});
	}
	
	/**
	 * Loads delivery terms for storeId. The reply's data.info is parsed as a JSON object, and
	 * three values are read by keys that contain a dot. getString looks each one up as a single
	 * flat key, not as a nested path. A missing or empty amount becomes 0, and a non-numeric
	 * amount makes parseDouble throw.
	 */
	public void getDeliveryInfo(int storeId, final IListener<DeliveryInfo> listener) {
		NetOper.getDeliveryInfo(storeId, new ICallback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						String info = jsresp.getData().info;
						
						JSONObject obj = JSONObject.parseObject(info);
						if (obj != null) {
							DeliveryInfo delInfo = new DeliveryInfo();
							// For example, info {"store.deliveryAmt":"30","store.deliveryFee":"5"}
							// gives amount 30.0, fee 5.0 and a null description. Info that parses
							// to null gives -1 with "info is null".
							String amtStr = obj.getString("store.deliveryAmt");
							String feeStr = obj.getString("store.deliveryFee");
							String desc = obj.getString("store.deliveryDesc");
							
							delInfo.setDeliveryAmt(!CString.isNullOrEmpty(amtStr) ? Double.parseDouble(amtStr) : 0);
							delInfo.setDeliveryFee(!CString.isNullOrEmpty(feeStr) ? Double.parseDouble(feeStr) : 0);
							delInfo.setDeliveryDesc(desc);
							
							listener.onResultGot(0, delInfo, null);
						} else {
							listener.onResultGot(-1, null, "info is null");
						}
						
					} else if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int code = -1;
						
						listener.onResultGot(code, null, null);
					}
				} else {
					listener.onResultGot(response.code(), null, null);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onResultGot(-1, null, null);
			}
		});
	}
	
	/**
	 * 获取服务器列表
	 *
	 * @param listener
	 */
	public void getServerUrls(final IListener<ArrayList<ServerUrl>> listener) {
		NetOper.getServerUrls(new ICallback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				super.onResponse(call, response);

				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo
							.parseResponse(jsonstr);

					// A "true" status passes the URL list built by parseServerList, not parseData,
					// with code 0. A "false" status passes -1 and the error text, and a network
					// failure passes -1.
					if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						ArrayList<ServerUrl> urls = jsresp
								.parseServerList(ServerUrl.class);

						int resp = 0;

						listener.onResultGot(resp, urls, null);
					} else if (listener != null
							&& !CString.isNullOrEmpty(jsresp.getStatus())
							&& jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int resp = -1;
						listener.onResultGot(resp, null, jsresp.getError());
					}
				} else {
					if (listener != null) {
						listener.onResultGot(response.code(), null, response
								.body().toString());
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);

				if (listener != null) {
					listener.onResultGot(-1, null, null);
				}
			}

		});
	}
	 
	/**
	 * Loads share data. A "true" status parses info as ShareInfo and passes 0, and a "false"
	 * status passes -1 and the error. A non-200 reply passes the HTTP code, and a network failure
	 * passes -1.
	 */
	public void getShareUrl(final IListener<ShareInfo> listener) {
		NetOper.getShareUrl(new ICallback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() == 200) {
					String jsonstr = response.body().string();
					JsResponseInfo jsresp = JsResponseInfo.parseResponse(jsonstr);
					
					if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_TRUE)) {
						ShareInfo info = jsresp.parseInfo(ShareInfo.class);
						
						int code = 0;
						
						listener.onResultGot(code, info, null);
					} else if (listener != null && !CString.isNullOrEmpty(jsresp.getStatus()) &&
							jsresp.getStatus().endsWith(RESPONSE_FALSE)) {
						int code = -1;
						
						listener.onResultGot(code, null, jsresp.getError());
					}
				} else {
					listener.onResultGot(response.code(), null, null);
				}
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onResultGot(-1, null, null);
			}
		});
	}
}
