/*
 * Request body for adding one configured product to the cart. The constructor copies the given
 * counts, price, product id, property map, unique code and work number, and hands the session id
 * to RequestBase. A per-object uuid is generated when the object is created and is kept out of
 * serialization.
 */
package com.pririto.custom.order;

import com.pririto.custom.model.RequestBase;
import com.pririto.custom.util.MoneyFormatter;

import java.util.UUID;

public class RequestAddToCart extends RequestBase
{
    /**
     * 产品数量
     */
    private int number;
    /**
     * 照片数量
     */
    private int photocount;

    /**
     * 产品价格
     */
    private double prodprice;

    /**
     * 产品id
     */
    private long productid;

    /**
     * 产品属性值列表
     */
    private String pvmap;

    /**
     * 产品唯一码
     */
    private String random;

    /**
     * 照片实际数量
     */
    private int realcount;

    /**
     * 注意：uuid属于客户端程序计算产生的内部变量，表示订单唯一码。
     */
    private transient String uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
    /**
     * 作业编号。
     */
    private String workno;

    /**
     * Every field except uuid comes from an argument; the workNO argument fills workno.
     */
    public RequestAddToCart(int number, int photocount, double prodprice, long productid, String pvmap, String random, int realcount, String sessionId, String workNO)
    {
        super(sessionId);
        this.number=number;
        this.photocount=photocount;
        this.prodprice=prodprice;
        this.productid=productid;
        this.pvmap=pvmap;
        this.random=random;
        this.realcount=realcount;

        this.workno=workNO;
    }

    public int getNumber(){return number;}

    public int getPhotocount(){return photocount;}

    public double getProdprice(){return prodprice;}

    public long getProductid(){return productid;}

    public String getPvmap(){return pvmap;}

    public String getRandom(){return random;}

    public int getRealcount(){return realcount;}

    /**
     * Returns the value generated when this object was constructed. It has no setter, so it is
     * fixed for the object's life, and because it is transient, Gson output and Java serialization
     * both leave it out.
     */
    public String getUuid(){return uuid;}

    public String getWorkno(){return workno;}

    public void setNumber(int number){this.number=number;}

    public void setPhotocount(int photocount){this.photocount=photocount;}

    public void setProdprice(double prodprice){this.prodprice=prodprice;}

    public void setProductid(long productid){this.productid=productid;}

    public void setPvmap(String pvmap){this.pvmap=pvmap;}

    public void setRandom(String random){this.random=random;}

    public void setRealcount(int realcount){this.realcount=realcount;}

    public void setWorkno(String containerNO){this.workno =containerNO;}
}
