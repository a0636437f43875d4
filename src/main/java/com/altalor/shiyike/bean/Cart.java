/*
 * Process-wide shopping cart holding one CartStore per store, each with its CartSku lines. Adds,
 * reductions and deletes find the store by id and delegate to CartStore, dropping a store from the
 * list once its last line is gone. mergeCart folds online cart data into the local data. mTotalNum
 * is a separate counter: getTotalCount recomputes it from the lines, while addSku, reduceSku and
 * setTotalNumber change it without touching the lines.
 */
package com.altalor.shiyike.bean;

import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;

/**
 * 购物车
 * 
 */
public class Cart {
    private static Cart mInstance;
    private ArrayList<CartStore> mCartList = new ArrayList<CartStore>();
    private int mTotalNum;

    private Cart() {

    }

    // 获取单例
    public static Cart getInstance() {
        // Created on the first call; later calls return the same instance.
        if (mInstance == null) {
            mInstance = new Cart();
        }
        return mInstance;
    }

    public ArrayList<CartStore> getCartStore() {
        // Returns the live list, so a caller's changes alter the cart itself.
        return this.mCartList;
    }

    /**
     * Replaces the contents in place, keeping the same list object that getCartStore may already
     * have handed out.
     */
    public void refreshCart(ArrayList<CartStore> cartLists) {
        mCartList.clear();
        mCartList.addAll(cartLists);
    }

    public void resetCart() {
        mCartList.clear();
    }

    /*
     * 合并购物车数据
     * 
     * @param cartLists 线上购物车数据
     */
    public void mergeCart(ArrayList<CartStore> cartLists) {
        // Null or empty input leaves the cart unchanged; an empty local cart simply takes every
        // online store.
        if (cartLists == null || cartLists.size() <= 0) {
            return;
        }
        if (mCartList.size() <= 0) {
            mCartList.addAll(cartLists);
            return;
        }
        // Only stores present on both sides are merged; a store found only in cartLists is not
        // added when the local cart already has stores.
        for (CartStore srcStore : mCartList) {
            int srcStoreId = srcStore.getId();
            for (CartStore dstStore : cartLists) {
                if (srcStoreId == dstStore.getId()) {
                    srcStore.mergeCartStore(dstStore);
                    break;
                }
            }
        }

    }

    /**
     * 获取sku购买数量
     * 
     * @param skuId
     * @param storeId
     */
    public int getSkuQuantity(int skuId, int storeId) {
        // Returns 0 when the store or the sku is not in the cart.
        int quantity = 0;
        for (CartStore cstore : mCartList) {
            if (cstore != null && cstore.getId() == storeId) {
                quantity = cstore.getSkuQuantity(skuId);
                break;
            }
        }
        return quantity;
    }

    /*
     * 往购物车中添加一个sku
     */
    public synchronized void addIntoCart(SKU sku, int addCount) {
        // Every store with the sku's store id receives the converted line; a new store is appended
        // only when none matched.
        if (mCartList.size() > 0) {
            boolean isFound = false;
            for (CartStore cstore : mCartList) {
                if (cstore != null) {
                    int storeId = sku.getStoreId();
                    if (cstore.getId() == storeId) {
                        CartSku cartsku = Utils.convertSku2Cart(sku, addCount);
                        cstore.addCartSku(cartsku);
                        isFound = true;
                    }
                }
            }
            if (!isFound) {
                CartStore cstore = new CartStore(sku.getStoreId(), sku.getStoreName());
                CartSku cartsku = Utils.convertSku2Cart(sku, addCount);
                cstore.addCartSku(cartsku);
                mCartList.add(cstore);
            }
        } else {
            CartStore cstore = new CartStore(sku.getStoreId(),
                    sku.getStoreName());
            CartSku csku = Utils.convertSku2Cart(sku, addCount);
            cstore.addCartSku(csku);
            mCartList.add(cstore);
        }
    }

    /*
     * 从购物车删除sku
     */
    public synchronized void reduceFromCart(int storeId, int skuId,
            int reduceCount) {
        if (mCartList == null || mCartList.size() <= 0)
            return;
        for (CartStore cstore : mCartList) {
            if (cstore.getId() == storeId) {
                // A result of 1 means the store lost its last line; the break right after remove
                // stops the for-each before it advances again.
                int ret = cstore.reduceFromCart(skuId, reduceCount);
                if (ret == 1) {
                    mCartList.remove(cstore);
                }
                break;
            }
        }
    }

    /**
     * 从购物车删除sku
     * 
     * @param cartId
     */
    public void deleteSkuFromCart(int cartId) {
        if (mCartList == null || mCartList.size() <= 0)
            return;
        for (CartStore cstore : mCartList) {
            // Looks for the cart line id in each store but stops only when a store becomes empty,
            // so a match in a store that keeps other lines lets the loop go on.
            boolean isLastOne = cstore.deleteSkuFromCart(cartId);
            if (isLastOne) {
                mCartList.remove(cstore);
                break;
            }
        }
    }

    public void deleteSkuFromCart(int skuId, int storeId) {
        if (mCartList == null || mCartList.size() <= 0)
            return;
        for (CartStore cstore : mCartList) {
            if (cstore.getId() == storeId) {
                boolean isLastOne = cstore.deleteSkuFromCartBySkuId(skuId);
                if (isLastOne) {
                    mCartList.remove(cstore);
                }
                break;
            }
        }
    }

    /**
     * 清空购物车
     */
    public void clearCart() {
        if (mCartList != null) {
            mCartList.clear();
        }
    }

    /*
     * 获取购物车单品数量
     */
    public int getTotalCount() {
        // Also writes the sum into mTotalNum, resyncing the counter that addSku and reduceSku
        // adjust; stores with quantities 2 and 3, and 1, give 6.
        int count = 0;
        if (mCartList != null && mCartList.size() > 0) {
            for (CartStore cstore : mCartList) {
                if (cstore.getSkus() != null) {
                    count += cstore.getTotalQuantity();
                }
            }
        }
        mTotalNum = count;
        return count;
    }

    public synchronized void addSku(int num) {
        this.mTotalNum += num;
    }

    public synchronized void reduceSku(int num) {
        // A reduction larger than the counter is ignored: with 3 counted, reduceSku(5) leaves 3.
        if (mTotalNum >= num) {
            this.mTotalNum -= num;
        }
    }

    public synchronized void setTotalNumber(int num) {
        mTotalNum = num;
    }

    public int getTotalNumber() {
        return mTotalNum;
    }
}
