/*
 * One store's part of the cart: store id and name, its CartSku lines, a choice flag and a buyer
 * message. The items list starts null and is created by addCartSku or mergeCartStore on first use.
 * The reduce and delete methods report when the last line is gone so that Cart can drop the store.
 */
package com.altalor.shiyike.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物车实体类
 * 
 */
public class CartStore implements Serializable {

	private static final long serialVersionUID = 10002L;

	// 商户编号
	public int id;

	// 商户名称
	public String name;

	// 商品集
	public ArrayList<CartSku> items;

	public int isChoosed;
	private String userMsg;

	public CartStore() {

	}

	public CartStore(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public ArrayList<CartSku> getSkus() {
		return items;
	}

	public void setSkus(ArrayList<CartSku> skus) {
		this.items = skus;
	}

	public void addCartSku(CartSku csku) {
		boolean isFind = false;
		if (items != null) {
			for (CartSku cartsku : items) {
				// Each line with the same sku id gets the added quantity, for example 2 plus 3
				// gives 5; a new line is added only if none matched.
				if (cartsku != null && cartsku.getSkuId() == csku.getSkuId()) {
					int count = cartsku.getQuantity();
					cartsku.setQuantity(count + csku.getQuantity());
					isFind = true;
				}
			}
			if (!isFind) {
				items.add(csku);
			}
		} else {
			items = new ArrayList<CartSku>();
			items.add(csku);
		}
	}

	/*
	 * 从购物车删除sku
	 * 
	 * @param skuId sku编号
	 * 
	 * @param reduceCount 数量
	 * 
	 * @return 1:该store中sku全部删除
	 */
	public int reduceFromCart(int skuId, int reduceCount) {
		int ret = 0;
		if (items != null && items.size() > 0) {
			boolean isDelete = false;
			for (CartSku csku : items) {
				if (csku.getSkuId() == skuId) {
					int count = csku.getQuantity();
					// With quantity 5, reducing by 2 leaves 3, reducing by 5 removes the line, and
					// reducing by 7 changes nothing.
					if (count > reduceCount) {
						csku.setQuantity(count - reduceCount);
					} else {
						if (reduceCount == count) {
							items.remove(csku);
							isDelete = true;
						}
					}
					// Only the first line with this sku id is handled, and the break ends the loop
					// right after a removal.
					break;
				}
			}
			// Returns 1 only when this call removed a line and the store is now empty; otherwise
			// 0.
			if (isDelete) {
				if (items.size() == 0) {
					ret = 1;
				}
			}
		}
		return ret;
	}

	/**
	 * 从购物车删除sku
	 * 
	 * @param cartId
	 */
	public boolean deleteSkuFromCart(int cartId) {
		boolean isLastOne = false;
		if (items != null && items.size() > 0) {
			for (CartSku csku : items) {
				// Matches on the line's own id, not its sku id.
				if (csku.getId() == cartId) {
					items.remove(csku);
					if (items.size() <= 0) {
						isLastOne = true;
					}
					break;
				}
			}
		}
		return isLastOne;
	}

	public boolean deleteSkuFromCartBySkuId(int skuId) {
		boolean isLastOne = false;
		if (items != null && items.size() > 0) {
			for (CartSku csku : items) {
				if (csku.getSkuId() == skuId) {
					items.remove(csku);
					if (items.size() <= 0) {
						isLastOne = true;
					}
					break;
				}
			}
		}
		return isLastOne;
	}

	public void mergeCartStore(CartStore cstore) {
		if (cstore != null && cstore.getSkus() != null
				&& cstore.getSkus().size() > 0) {
			// A null or empty local list takes all incoming lines; otherwise only sku ids present
			// on both sides have their quantities summed, and incoming-only skus are not added.
			if (items == null) {
				items = new ArrayList<CartSku>();
				items.addAll(cstore.getSkus());
			} else {
				if(items.size() <= 0)
					items.addAll(cstore.getSkus());
				else {
					for (CartSku srcSku : items) {
						int srcSkuId = srcSku.getSkuId();
						int srcCount = srcSku.getQuantity();
						for (CartSku csku : cstore.getSkus()) {
							if (srcSkuId == csku.getSkuId()) {
								srcSku.setQuantity(csku.getQuantity() + srcCount);
								break;
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 获得该商品总数量
	 */
	public int getTotalQuantity() {
		int totalQuantity = 0;
		if (items != null && items.size() > 0) {
			for (CartSku sku : items) {
				totalQuantity += sku.getQuantity();
			}
		}
		return totalQuantity;
	}

	public int getSkuQuantity(int skuId) {
		int quantity = 0;
		if (items != null && items.size() > 0) {
			for (CartSku sku : items) {
				// Returns the first matching line's quantity, or 0 when none matches or there are
				// no items.
				if (sku != null && sku.getSkuId() == skuId) {
					quantity = sku.getQuantity();
					break;
				}
			}
		}
		return quantity;
	}
	
	public String getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}
}
