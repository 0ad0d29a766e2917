/*
 * Holds the checkout state for one payment or recharge session in a single shared instance: the
 * current order and its fee, the offered pay types, the recharge types, the account balances and
 * the bound bank cards. Callers call init first and then push server data in through the notify
 * methods. Each notify method rebuilds the lists it owns, and several of them re-run
 * filterPaytypes, so the filtered pay-type list tracks the selected fee, the card configs and the
 * account. Amounts come from BigDecimal arithmetic on the current fee's Price and a pay type's
 * Discount or RechrRate. The last used pay type, saved in preferences under one key, is moved to
 * the front of the lists built here.
 */
package com.fentenix.interfaces.bean.cashier;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.response.BegSessionCardPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.utils.StringUtils;
import com.fentenix.utils.PriceCalculator;
import com.fentenix.utils.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能 支付，充值数据处理 
 */
public class Cashier
{

    /**
     * Lazily created shared instance. notifyClean and destroy set it back to null, so the next
     * instance() call builds a fresh Cashier with empty state.
     */
    private static Cashier instance = null;

    // 虚拟支付
    private boolean virualPay = false;
    
    // 支付类型 充值 支付
    public static final int CHARGE = 0;
    public static final int PAY = 1;

    // 账户信息
    private Account_Schema mAccountSchema = new Account_Schema();

    // 订单信息
    private Order_Schema mOrderSchema;
    
    //营销活动列表
    private  List  mActivityList = new ArrayList();
    
    // 充值金额
    private List mFeeinfoSchema = new ArrayList();

    /**
     * The fee that payable amounts are computed from. notifyFeeInfo sets it to the first fee
     * entry, and notifyFeeSelectChanged sets it to a chosen index.
     */
    private Feeinfo_Schema mCurrFeeinfoSchema;

    // 支付类型 绑定的银行卡 余额 银行卡的列表信息
    private long cardBalance;

    /**
     * Balance_A from the latest account update. getBalance adds it to cardBalance, which is parsed
     * from the account's virtual resource.
     */
    private long plusBalance;

    // 绑定的银行卡列表
    private List<PaySchemaBean> cardBindBeans = new ArrayList<PaySchemaBean>();

    // 支持钱包支付
    private boolean supportWallet = false;

    // 支付类型
    private List mPaytypeSchema = new ArrayList();

    // 用来获取折扣后的支付方式
    private List mFilterPaytypeSchema = null;

    /**
     * The selected pay type. notifyPayTypeInfo sets it to the first ordered entry and then swaps
     * in the filtered entry with the same PayType. notifyPayTypeSelChanged overwrites it, and so
     * does every getFinalChargePrice call.
     */
    private Paytype_Schema mCurrPaytypeSchema;

    // 充值类型列表
    private List mChargetypeSchema = new ArrayList();

    // 折扣支付方式
    private Paytype_Schema mDiscountPaytypeSchema;

    // 折扣充值
    private Paytype_Schema mChargePaytypeSchema;

    // 卡类订单计费条件更改配置下载
    private MobileCardConfig mMobileCardConfig;

    /**
     * Both card configs are created in init and refilled in notifyPayTypeInfo. filterPaytypes and
     * getmChargetypeSchema read their card lists to decide whether PayType 2 (game) and PayType 1
     * (mobile) can be offered.
     */
    private MobileCardConfig mGameCardConfig;

    /**
     * Stays -1 until init runs. notifyPayTypeInfo moves pay types whose PayType equals this value
     * to the front.
     */
    private int payMode = -1;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating their own instance.
     */
    public static Cashier instance()
    {
        if (null == instance)
        {
            synchronized (Cashier.class)
            {
                if (null == instance)
                {
                    instance = new Cashier();
                }
            }
        }
        return instance;
    }

    public Cashier()
    {

    }

    public Paytype_Schema getmCurrPaytypeSchema()
    {
        return mCurrPaytypeSchema;
    }

    /**
     * Must run before notifyPayTypeInfo, because that method calls init on both card configs and
     * those fields are only created here. Calling it again replaces both configs with empty ones.
     */
    public void init(int paymode)
    {
        this.mMobileCardConfig = new MobileCardConfig();
        this.mGameCardConfig = new MobileCardConfig();
        this.payMode = paymode;
    }

    public MobileCardConfig getMobileCardConfig()
    {
        return this.mMobileCardConfig;
    }

    public MobileCardConfig getGameCardConfig()
    {
        return this.mGameCardConfig;
    }

    /**
     * Creates an empty list when the field is null, which happens after filterPaytypes returned
     * null for an empty pay-type list. Callers of this getter therefore get a list, not null.
     */
    public List getmFilterPaytypeSchema()
    {
        if (null == mFilterPaytypeSchema)
        {
            mFilterPaytypeSchema = new ArrayList();
        }
        return mFilterPaytypeSchema;
    }

    /**
     * If no fee has been selected yet, this stores a blank Feeinfo_Schema. getFinalPay then reads
     * that object's Price.
     */
    public Feeinfo_Schema getmCurrFeeinfoSchema()
    {
        if (null == mCurrFeeinfoSchema)
        {
            mCurrFeeinfoSchema = new Feeinfo_Schema();
        }
        return mCurrFeeinfoSchema;
    }

    public List getmFeeinfoSchema()
    {
        if (null == mFeeinfoSchema)
        {
            mFeeinfoSchema = new ArrayList();
        }
        return mFeeinfoSchema;
    }

    public List getmPaytypeSchema()
    {
        if (null == mPaytypeSchema)
        {
            mPaytypeSchema = new ArrayList();
        }
        return mPaytypeSchema;
    }

    // 保存订单信息
    public void notifyFeeInfo(Order_Schema orderSchema)
    {
        // Old fees are dropped first. An order without Feeinfo therefore leaves the fee list
        // empty, while mCurrFeeinfoSchema keeps the previous order's fee.
        if (mFeeinfoSchema != null)
        {
            mFeeinfoSchema.clear();
        }
        mOrderSchema = orderSchema;
        if (orderSchema != null && null != orderSchema.Feeinfo)
        {
            mFeeinfoSchema.add(orderSchema.Feeinfo);
        }
        if (mFeeinfoSchema != null && !mFeeinfoSchema.isEmpty())
        {
            mCurrFeeinfoSchema = (Feeinfo_Schema) mFeeinfoSchema.get(0);
        }
    }

    public void notifyPayTypeInfo(Order_Schema orderSchema)
    {
        // The copy matters because mPaytypeSchema is cleared further down before it is refilled
        // from paytypeList. When the order does carry a PaytypeList, paytypeList points at the
        // order's own list instead of a copy.
        List paytypeList = new ArrayList(mPaytypeSchema.size());

        if (null == orderSchema.PaytypeList)
        {
            for (int j = 0; j < mPaytypeSchema.size(); j++)
            {
                paytypeList.add(mPaytypeSchema.get(j));
            }
        }
        else
        {
            paytypeList = orderSchema.PaytypeList;
        }

        // 生成过折扣的支付方式支付方式
        // 先执行清空操作
        if (mFilterPaytypeSchema != null)
        {
            mFilterPaytypeSchema.clear();
        }
        else
        {
            mFilterPaytypeSchema = new ArrayList();
        }

        if (mPaytypeSchema != null)
        {
            mPaytypeSchema.clear();
        }
        else
        {
            mPaytypeSchema = new ArrayList();
        }

        // The card configs are reloaded before filtering, because filterPaytypes checks their card
        // lists and the mobile maximum fee.
        mMobileCardConfig.init(PayConfigHelper.getInstance().getMobiCfg());

        mGameCardConfig.init(PayConfigHelper.getInstance().getGameCfg());

        if (paytypeList != null)
        {
            // 提前 payMode 对应的支付方式
            for (int idx = 0; idx < paytypeList.size(); idx++)
            {
                Paytype_Schema schema = (Paytype_Schema) paytypeList.get(idx);
                // Entries whose PayType equals the payMode given to init are inserted at index 0.
                // If several match, the one that comes last in the list ends up first. An order
                // without its own PaytypeList keeps the saved pay types.
                if (schema.PayType == payMode)
                {
                    mPaytypeSchema.add(0, schema);
                }
                else
                {
                    mPaytypeSchema.add(schema);
                }
            }
        }

        // The first entry is the payMode match if there is one. If the new list is empty, the
        // previous selection is kept.
        if (mPaytypeSchema != null && !mPaytypeSchema.isEmpty())
        {
            mCurrPaytypeSchema = (Paytype_Schema) mPaytypeSchema.get(0);
        }

        // 钱包支付类型为 5
        supportWallet = false;
        // supportWallet is reset just above, so wallet support reflects only the list that was
        // just built.
        if (mPaytypeSchema != null && !mPaytypeSchema.isEmpty())
        {
            Iterator it = mPaytypeSchema.iterator();
            while (it.hasNext())
            {
                Paytype_Schema schema = (Paytype_Schema) it.next();
                if (schema.PayType == 5)
                {
                    supportWallet = true;
                    break;
                }
            }
        }

        // Keeps a field-by-field copy of the first PayType 6 entry, so later changes to list
        // entries don't reach it. The field stays null when no such entry exists.
        mDiscountPaytypeSchema = null;
        
        m_discount_paytype:
        {

            if (mPaytypeSchema != null && !mPaytypeSchema.isEmpty())
            {
                Iterator it = mPaytypeSchema.iterator();
                while (it.hasNext())
                {
                    Paytype_Schema schema = (Paytype_Schema) it.next();
                    if (schema.PayType == 6)
                    {
                        // 拷贝一个值
                        mDiscountPaytypeSchema = new Paytype_Schema();
                        mDiscountPaytypeSchema.Discount = schema.Discount;
                        mDiscountPaytypeSchema.IfSplit = schema.IfSplit;
                        mDiscountPaytypeSchema.Minpayfee = schema.Minpayfee;
                        mDiscountPaytypeSchema.PayType = schema.PayType;
                        mDiscountPaytypeSchema.PayTypeDesc = schema.PayTypeDesc;

                        break;
                    }
                }
            }
        }

        {

            // The list is filtered against the current fee, and the selection is then pointed at
            // the filtered entry of the same PayType. If that type was filtered out, the selection
            // stays the unfiltered entry. An empty list makes filterPaytypes return null, and the
            // loop is skipped.
            mFilterPaytypeSchema = filterPaytypes(mPaytypeSchema);

            if (mFilterPaytypeSchema != null)
            {
                for (int i = 0; i < mFilterPaytypeSchema.size(); i++)
                {
                    Paytype_Schema schema = (Paytype_Schema) mFilterPaytypeSchema.get(i);
                    if (schema.PayType == mCurrPaytypeSchema.PayType)
                    {
                        mCurrPaytypeSchema = schema;
                        break;
                    }
                }

            }

        }
    }

    /**
     * 活动信息
     * 
     * @param rsp
     */
    public void notifyActivityInfo(BegSessionCardPayRsp rsp)
    {
        // Replaces the activities with the response's array entries, in array order. A null array
        // leaves the list empty.
        if (mActivityList != null)
        {
            mActivityList.clear();
        }
        
        if(rsp.getActivityList() != null){
            for(int i=0; i<rsp.getActivityList().length; i++){
                mActivityList.add(rsp.getActivityList()[i]);
            }
        }
    
    }

    /**
     * 充值方式信息
     * 
     * @param paytypeSchemaList
     */
    public void nofityChargeTypeInfo(List paytypeSchemaList)
    {
        // Uses the same copy-then-clear pattern as notifyPayTypeInfo, so a null argument reuses
        // the saved recharge types. The preference default of -1 applies when no pay type has been
        // stored. When several entries match the last used type, the one that comes last in the
        // input ends up first.
        List paytypeList = new ArrayList(mChargetypeSchema.size());
        if (null == paytypeSchemaList)
        {
            for (int j = 0; j < mChargetypeSchema.size(); j++)
            {
                paytypeList.add(mChargetypeSchema.get(j));
            }
        }
        else
        {
            paytypeList = paytypeSchemaList;
        }

        if (mChargetypeSchema != null)
        {
            mChargetypeSchema.clear();
        }
        else
        {
            mChargetypeSchema = new ArrayList();
        }

        // 提前上次支付方式
        int lastptype = new PreferencesHelper().getInt("last_pety_type_key", -1);

        for (int idx = 0; idx < paytypeList.size(); idx++)
        {
            Paytype_Schema schema = (Paytype_Schema) paytypeList.get(idx);
            if (schema.PayType == lastptype)
            {
                mChargetypeSchema.add(0, schema);
            }
            else
            {
                mChargetypeSchema.add(schema);
            }
        }

        // Copies the first PayType 6 recharge entry, including RechrRate and fastPayIndex, and
        // returns at once. The field stays null when there is no match.
        mChargePaytypeSchema = null;
        if (mChargetypeSchema != null && !mChargetypeSchema.isEmpty())
        {

            Iterator it = mChargetypeSchema.iterator();
            while (it.hasNext())
            {
                Paytype_Schema schema = (Paytype_Schema) it.next();
                if (schema.PayType == 6)
                {
                    // 拷贝一个值
                    mChargePaytypeSchema = new Paytype_Schema();
                    mChargePaytypeSchema.Discount = schema.Discount;
                    mChargePaytypeSchema.IfSplit = schema.IfSplit;
                    mChargePaytypeSchema.Minpayfee = schema.Minpayfee;
                    mChargePaytypeSchema.PayType = schema.PayType;
                    mChargePaytypeSchema.PayTypeDesc = schema.PayTypeDesc;
                    mChargePaytypeSchema.RechrRate = schema.RechrRate;
                    mChargePaytypeSchema.fastPayIndex = schema.fastPayIndex;
                    return;
                }

            }
        }
    }

    /**
     * 获取充值值
     * 
     * @param schema
     * @return
     */
    public List getChargeValueWith(Paytype_Schema schema)
    {
        // Tiers come from PayConfigHelper for the given type; this class keeps no copy of them.
        return PayConfigHelper.getInstance().getChargeList(schema);
    }

    /**
     * Empties and nulls the lists and the account, then drops the shared instance so instance()
     * builds a new object. If this object keeps being used, the getters above recreate the fee and
     * pay-type lists.
     */
    public void notifyClean()
    {
        mActivityList.clear();
        mActivityList = null;
        mFeeinfoSchema.clear();
        mFeeinfoSchema = null;
        mPaytypeSchema.clear();
        mPaytypeSchema = null;
        mChargetypeSchema.clear();
        mChargetypeSchema = null;
        mAccountSchema = null;

        instance = null;
    }
    
    /**
     * Only drops the shared reference. The old object's state stays as it was for anyone still
     * holding it.
     */
    public synchronized static void destroy(){
        instance = null;
    }

    /**
     * Amounts depend on the fee's Price, so a new selection needs a fresh filter. An out-of-range
     * index throws inside get before either field is assigned, so after the logged error both
     * fields are unchanged.
     */
    public void notifyFeeSelectChanged(int index)
    {
        try
        {
            mCurrFeeinfoSchema = (Feeinfo_Schema) mFeeinfoSchema.get(index);
            mFilterPaytypeSchema = filterPaytypes(mPaytypeSchema);
        }
        catch (Exception e)
        {
            AppLog.error("notifyFeeSelectChanged error, e=" + e.getLocalizedMessage());
        }

    }

    /**
     * Removes the bound cards whose bindid appears in bindIds, then re-filters. If no cards are
     * bound, nothing happens and no re-filter runs.
     */
    public void notifyAccountChangedCardBind(String[] bindIds)
    {
        if (bindIds == null || bindIds.length == 0)
        {
            return;
        }

        // 执行绑定的银行卡状态更改
        if (cardBindBeans != null && !cardBindBeans.isEmpty())
        {
            int len = cardBindBeans.size();

            // Indexes cards by bindid. If two cards share an id, only the later one is in the map
            // and gets removed. An unknown id maps to null, and remove(null) leaves the list
            // unchanged.
            Map<String, PaySchemaBean> maps = new HashMap<String, PaySchemaBean>(cardBindBeans.size());

            for (int i = 0; i < len; i++)
            {
                PaySchemaBean b = cardBindBeans.get(i);
                if (null != b && !TextUtils.isEmpty(b.bindid))
                {
                    maps.put(b.bindid, b);
                }
            }

            try
            {
                for (String bindid : bindIds)
                {
                    if (!TextUtils.isEmpty(bindid))
                    {
                        // 删除此bindid 绑定的银行卡
                        cardBindBeans.remove(maps.get(bindid));
                    }
                }
            }
            catch (Exception e)
            {
                AppLog.error(e.getLocalizedMessage());
            }

            // 重新过滤支付方式
            mFilterPaytypeSchema = filterPaytypes(mPaytypeSchema);
        }

    }

    // 账户信息更改
    public void notifyAccountChanged(Account_Schema accountSchema)
    {
        // Fields are copied into the existing account object rather than replacing it.
        // RechrTypeList is only overwritten when the new value is non-null.
        if (accountSchema == null)
        {
            return;
        }
        mAccountSchema.LoginName = accountSchema.LoginName;
        mAccountSchema.AccountID = accountSchema.AccountID;
        mAccountSchema.ResrcList = accountSchema.ResrcList;
        mAccountSchema.NoPwdLimit = accountSchema.NoPwdLimit;
        mAccountSchema.AccountType = accountSchema.AccountType;
        mAccountSchema.AStatus = accountSchema.AStatus;
        mAccountSchema.tips = accountSchema.tips;

        plusBalance = accountSchema.Balance_A;

        PayConfigHelper.getInstance().put("no_pwd", accountSchema.NoPwdLimit + "");
        if (accountSchema.RechrTypeList != null)
        {
            mAccountSchema.RechrTypeList = accountSchema.RechrTypeList;
        }

        try
        {
            // Bound cards are cleared before the resources are scanned, so an account without a
            // one-click resource ends up with no cards. cardBalance is only updated when a virtual
            // resource is present. A non-numeric ResrcInfo throws NumberFormatException, which is
            // caught and ends the scan of the remaining resources.
            if (cardBindBeans != null)
            {
                cardBindBeans.clear();
            }
            for (int i = 0; i < mAccountSchema.ResrcList.length; i++)
            {
                if (accountSchema.ResrcList[i].ResrcType == Resource_Schema.RES_TYPE_VIRTRUAL)
                {
                    cardBalance = Integer.parseInt(mAccountSchema.ResrcList[i].ResrcInfo);
                }
                if (mAccountSchema.ResrcList[i].ResrcType == Resource_Schema.RES_TYPE_OBECLICK)
                {
                    cardBindBeans = parseBankCards(mAccountSchema.ResrcList[i].ResrcInfo);

                }

            }
        }
        catch (NumberFormatException e)
        {
        }

        // The filtered list is rebuilt after every account update.
        mFilterPaytypeSchema = filterPaytypes(mPaytypeSchema);

    }

    public void notifyPayTypeSelChanged(Paytype_Schema schema)
    {
        mCurrPaytypeSchema = schema;
    }

    // 解析绑定银行卡
    // 多张以 & 分隔，每张格式: bindid,银行名,卡类型,卡号[,ifentrustpay]
    private static ArrayList<PaySchemaBean> parseBankCards(String bankCards)
    {

        // Blank input yields an empty list. A card with fewer than four comma fields throws, and
        // only that card is skipped. The card number keeps only its last four characters; for
        // example "6222001234" becomes "1234". The fifth field is read as an int only when there
        // are exactly five fields, and a non-numeric value drops that whole card.
        ArrayList<PaySchemaBean> beans = new ArrayList<PaySchemaBean>();

        if (StringUtils.isBlank(bankCards))
        {
            return beans;
        }

        if (!TextUtils.isEmpty(bankCards))
        {
            // 支持绑定多张
            String[] mutlipCards = bankCards.split("&");
            if (mutlipCards == null || mutlipCards.length == 0)
            {
                return beans;
            }
            for (String card : mutlipCards)
            {
                try
                {
                    String[] cardinfo = card.split(",");
                    PaySchemaBean paySchemaBean = new PaySchemaBean();
                    paySchemaBean.bindid = cardinfo[0];
                    paySchemaBean.bankname = cardinfo[1];
                    paySchemaBean.cardtype = cardinfo[2];
                    String lastno = cardinfo[3];
                    if (lastno.length() > 4)
                    {
                        lastno = lastno.substring(lastno.length() - 4);
                    }
                    paySchemaBean.lastno = lastno;
                    if (cardinfo.length == 5)
                    {
                        paySchemaBean.ifentrustpay = Integer.valueOf(cardinfo[4]);
                    }
                    beans.add(paySchemaBean);
                }
                catch (Exception e)
                {
                }
            }
        }
        return beans;
    }

    /**
     * 得到可用的支付列表
     * 
     * @return
     */
    private List filterPaytypes(List paytypes)
    {
        // Returns null rather than an empty list for a null or empty input. Each entry is priced
        // with getFinalPay and must reach Minpayfee. Type 2 also needs a non-empty game card list.
        // Type 1 also needs the amount to be at most the mobile maximum fee and needs a non-empty
        // mobile card list. Type 5 (wallet) is never kept.
        if (paytypes == null || paytypes.isEmpty())
        {
            return null;
        }
        // 不可修改的list
        List paylistSrc = Collections.unmodifiableList(paytypes);
        // 生成过滤支付方式 原则上应该低于originalPay.size()
        List payList = new ArrayList(paylistSrc.size());
        // 支付过滤原则
        for (Iterator it = paylistSrc.iterator(); it.hasNext();)
        {
            Paytype_Schema schema = (Paytype_Schema) it.next();
            if (schema == null)
            {
                continue;
            }
            // 最终支付金额 = 价格 * 扣点
            int valuePay = getFinalPay(schema);
            // 支付金额大于 过滤金额
            if (schema.PayType == 2)
            {
                if ((valuePay >= schema.Minpayfee) && (mGameCardConfig.getAllCardList() != null && !mGameCardConfig.getAllCardList().isEmpty()))
                {
                    payList.add(schema);
                }
            }
            else if (schema.PayType == 5)
            {
                // 钱包不加入过滤后的列表
            }
            else if (schema.PayType == 1)
            {
                if ((valuePay >= schema.Minpayfee) && (mMobileCardConfig.getAllCardMaxFee() >= valuePay) && (mMobileCardConfig.getAllCardList() != null && !mMobileCardConfig.getAllCardList().isEmpty()))
                {
                    payList.add(schema);
                }
            }
            else
            {
                if (valuePay >= schema.Minpayfee)
                {
                    payList.add(schema);
                }
            }

        }

        // Moves the last used type to the front. For example [3,4,6] with last type 6 becomes
        // [6,3,4]. The break right after the remove and add ends the iteration before the list is
        // walked again.
        int lastptype = new PreferencesHelper().getInt("last_pety_type_key", -1);

        for (Object pay : payList)
        {

            Paytype_Schema ps = (Paytype_Schema) pay;
            if (ps.PayType == lastptype)
            {
                payList.remove(ps);
                payList.add(0, ps);
                break;
            }

        }

        return payList;
    }

    /**
     * 余额 = 资源余额(ResrcType = 10) + Balance_A
     * 
     * @return
     */
    public long getBalance()
    {
        // Adds the two longs through BigDecimal and returns the sum as a long.
        BigDecimal result = new BigDecimal(cardBalance).add(new BigDecimal(plusBalance));
        return result.longValue();
    }

    public long getPlusBalance()
    {
        return plusBalance;
    }

    /**
     * 
     * 返回免密支付的上限
     * 
     * @return
     */
    public int getNoPwdLimit()
    {
        // Reads the value copied in by notifyAccountChanged, which is 0 or the class default until
        // an account arrives.
        return mAccountSchema.NoPwdLimit;
    }

    /**
     * These order getters return an empty string until notifyFeeInfo has stored a non-null order.
     */
    public String getAppName()
    {
        if (null == mOrderSchema)
            return "";
        else
            return mOrderSchema.AppName;
    }

    public String getWaresName()
    {
        if (null == mOrderSchema)
            return "";
        else
            return mOrderSchema.WaresName;
    }

    public String getTransID()
    {
        if (null == mOrderSchema)
        {
            return "";
        }
        return mOrderSchema.TransID;
    }

    /**
     * Returns an empty string once notifyClean has nulled the account.
     */
    public String getLoginName()
    {
        if (null == mAccountSchema)
            return "";
        else
            return mAccountSchema.LoginName;
    }

    public boolean isSupportWallet()
    {
        return supportWallet;
    }

    /**
     * Builds the recharge types usable for originalPrice. Each entry is priced separately with
     * getFinalChargePrice, which also sets mCurrPaytypeSchema, so after the loop the selection is
     * the last entry processed. An entry is skipped when it has no charge tiers. Types 1 and 2
     * need their card list and Minpayfee, types 30, 31 and 32 are never offered, and every other
     * type needs only Minpayfee. The last used type is then moved to the front.
     */
    public List getmChargetypeSchema(long originalPrice)
    {
        // 不可修改的list
        List paylistSrc = Collections.unmodifiableList(mChargetypeSchema);
        long chargeValue = originalPrice;
        // 生成不可修改的列表
        if (paylistSrc == null || paylistSrc.isEmpty())
        {
            return new ArrayList();
        }
        paylistSrc = Collections.unmodifiableList(paylistSrc);
        // 生成过滤支付方式 原则上应该低于originalPay.size()
        List payList = new ArrayList(paylistSrc.size());
        // 支付过滤原则
        for (Iterator it = paylistSrc.iterator(); it.hasNext();)
        {
            Paytype_Schema schema = (Paytype_Schema) it.next();
            // 得到折扣后的充值金额
            // 支付方式每个单独算
            chargeValue = getFinalChargePrice(schema, originalPrice);
            if (schema == null)
            {

                continue;
            }
            // 对应充值方式的充值档次
            List chargeFeeList = PayConfigHelper.getInstance().getChargeList(schema);

            // 没有档次退出
            if (chargeFeeList == null || chargeFeeList.size() == 0)
            {
                continue;
            }

            if (schema.PayType == 2)
            {
                List tmpCardItem = mGameCardConfig.getAllCardList();
                if (tmpCardItem != null && !tmpCardItem.isEmpty())
                {
                    if (chargeValue >= schema.Minpayfee)
                    {
                        payList.add(schema);
                    }
                }

            }
            else if (schema.PayType == 1)
            {
                List tmpCardItem = mMobileCardConfig.getAllCardList();
                if (tmpCardItem != null && !tmpCardItem.isEmpty())
                {
                    if (chargeValue >= schema.Minpayfee)
                    {
                        payList.add(schema);
                    }
                }

            }
            else if (schema.PayType == 30 || schema.PayType == 32 || schema.PayType == 31)
            {

            }
            else
            {
                if (chargeValue >= schema.Minpayfee)
                {
                    payList.add(schema);
                }
            }

        }

        int lastptype = new PreferencesHelper().getInt("last_pety_type_key", -1);

        for (Object pay : payList)
        {

            Paytype_Schema ps = (Paytype_Schema) pay;
            if (ps.PayType == lastptype)
            {
                payList.remove(ps);
                payList.add(0, ps);
                break;
            }

        }
        return payList;
    }

    public List getActivityList()
    {
        return mActivityList;
    }

    // 充值折扣
    public long getFinalChargePrice(Paytype_Schema schema, long originalPrice)
    {
        // Grosses the price up so that taking off RechrRate percent leaves the original: price /
        // (1 - rate/100), rounded up to a whole number. For example 1000 at rate 5 gives 1000 /
        // 0.95 = 1052.63, which becomes 1053. A rate of 0 or less returns the input unchanged. A
        // rate of 100 makes the divisor zero, and divide throws ArithmeticException.
        mCurrPaytypeSchema = schema;
        int feeRate = schema.RechrRate;
        long price = originalPrice;
        AppLog.debug("originalPrice: " + originalPrice);
        AppLog.debug("feeRate " + feeRate);
        if (feeRate <= 0)
        {
            return originalPrice;
        }
        BigDecimal oneBD = new BigDecimal(1);
        BigDecimal rateBD = new BigDecimal(feeRate);
        BigDecimal priceBD;
        rateBD = rateBD.divide(new BigDecimal(100));
        oneBD = oneBD.subtract(rateBD);
        priceBD = new BigDecimal(price).divide(oneBD, 0, BigDecimal.ROUND_UP);
        AppLog.debug("price" + priceBD);
        // A grossed-up result below 1, such as for a price of 0, is raised to 1.
        if (priceBD.doubleValue() < 1.0 && feeRate>0)
        {
            priceBD = new BigDecimal(1);
        }
        price = priceBD.longValue();
        AppLog.debug("price " + price);
        return price;
    }

    /**
     * 更新上次支付方式
     * 
     * @param schema
     */
    public void updateLastPayType(Context ctx, Paytype_Schema schema)
    {
        Cashier.class.getSimpleName();
        AppLog.info("更新常用支付方式： " + schema.PayTypeDesc);
        // Saves the PayType under the key that filterPaytypes, nofityChargeTypeInfo and
        // getmChargetypeSchema read to choose which type goes first.
        new PreferencesHelper(ctx).put("last_pety_type_key", schema.PayType);
    }

    /**
     * Prices the current selection. With no selection the null dereference is caught, and the
     * result is -1.
     */
    public int getFinalPay()
    {
        return getFinalPay(mCurrPaytypeSchema);
    }

    /**
     * Multiplies Price, 1 and Discount, divides by 100 with two decimals rounded down, and then
     * truncates to an int. For example a product of 150 gives 1.50 and then 1, while 50 gives
     * 0.50, then 0, which is raised to 1. Any exception, such as a null fee or schema, returns -1.
     */
    public int getFinalPay(Paytype_Schema schema)
    {
        int ret = -1;
        try
        {
            BigDecimal bigDecimal = PriceCalculator.multiply(String.valueOf(mCurrFeeinfoSchema.Price), String.valueOf(1), String.valueOf(schema.Discount));
            // 用于充值、支付需要为整数
            int value = bigDecimal.divide(new BigDecimal("100"), 2, BigDecimal.ROUND_DOWN).intValue();
            ret = value == 0 ? 1 : value;
        }
        catch (Exception e)
        {

        }

        return ret;
    }

    /**
     * 是否绑定了银行卡
     * 
     * @return
     */
    public boolean isBankCardBind()
    {
        // True only when at least one card was parsed from the account or is left after
        // notifyAccountChangedCardBind.
        if (cardBindBeans != null && !cardBindBeans.isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 清空银行卡
     */
    public void clearBankCardBind()
    {
        if (cardBindBeans != null)
        {
            cardBindBeans.clear();
        }
    }

    /**
     * 获取绑定的银行卡
     * 
     * @return
     */
    public PaySchemaBean getCurCardBind(int index)
    {
        // An out-of-range index returns null instead of throwing.
        if (cardBindBeans == null || cardBindBeans.isEmpty() || index < 0 || index >= cardBindBeans.size())
            return null;
        return cardBindBeans.get(index);
    }

    public List getCardBindBeans()
    {
        // An empty card list returns null, not an empty list. A non-empty result is the live list
        // itself.
        if (cardBindBeans == null || cardBindBeans.isEmpty())
            return null;
        return cardBindBeans;
    }

    public String getUserType()
    {
        return mAccountSchema.AccountType;
    }

    // 根据ptype 获取支付信息
    public Paytype_Schema getPayType(int ptype)
    {
        
        // Searches the unfiltered pay types and returns the first entry with this PayType, or null
        // if none matches.
        for(Paytype_Schema schema : (List<Paytype_Schema>) mPaytypeSchema){
            if(schema.PayType == ptype){
                return schema;
            }
        }
        
        return null;
    }

    public Paytype_Schema getChargeType(int ptype)
    {
        
        // Searches the recharge types in their reordered sequence and returns the first match, or
        // null.
        for(Paytype_Schema schema : (List<Paytype_Schema>) mChargetypeSchema){
            if(schema.PayType == ptype){
                return schema;
            }
        }
        
        return null;
    }
    
    /**
     * The flag is only stored and returned here; nothing in this class changes its behaviour on
     * it.
     */
    public boolean isVirualPay()
    {
        return virualPay;
    }

    public void setVirualPay(boolean virualPay)
    {
        this.virualPay = virualPay;
    }
}
