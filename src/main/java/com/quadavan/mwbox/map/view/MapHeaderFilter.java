/*
 * Shows a bar of three labels, sort, type and source, that open drop-down lists under filterLine
 * and report each choice to an OnFilterListener as the sort type, mOrderId and mTypeId. The type
 * and source lists are built from the ConditionsResponse that loadConditionData stores, so they
 * open only after that request has succeeded; the sort list is fixed. With isFloat false a tap
 * only asks the listener to scroll through onTopScroll, and a caller opens the lists through the
 * public boolean overloads; with isFloat true a tap opens the list directly. Each popup is built
 * on first use and reused afterwards.
 */
package com.quadavan.mwbox.map.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.bbs.bean.SortItem;
import com.duowan.bbs.common.widget.SortPopupWindow;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.map.response.ConditionsResponse;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.home_header_filter)
public class MapHeaderFilter extends LinearLayout{

    /**
     * Sort ids sent as the first onFilter argument; type starts at MAP_NEW_TYPE.
     */
    public static final int MAP_HOT_TYPE = 1;
    public static final int MAP_NEW_TYPE = 2;

    /**
     * Null until loadConditionData succeeds; while null, typeTv(boolean) and sourceTv(boolean) do
     * nothing.
     */
    private ConditionsResponse conditionsResponse;
    @ViewById
    FrameLayout rootFl;
    @ViewById
    View filterLine;
    @ViewById
    TextView sortTv,sourceTv,typeTv;


    /**
     * Created lazily on first open and kept, so condition data that arrives later does not change
     * a list already built.
     */
    private SortPopupWindow typePopupWindow,sourcePopupWindow, mPopupWindow;
    /**
     * Captions last chosen in the popups, null until a choice is made; picking the 全部 item stores
     * the default caption instead of the item name.
     */
    public String curTypeName,curSourceName,curSortName;

    private boolean isFloat;

    public void setBackground() {
        // Fully opaque colour (alpha FF) painted on rootFl.
        rootFl.setBackgroundColor(0xFFFDFAF6);
    }
    public interface OnFilterListener {
        /**
         * -1 in the last two arguments means nothing has been picked in that list yet.
         */
        void onFilter(int type,int orderId,int typeId);

        /**
         * Index 1, 2 or 3 names the tapped label: sort, type or source.
         */
        void onTopScroll(int index);
    }

    private int mTypeId = -1;
    private int mOrderId = -1;

    int type = MAP_NEW_TYPE;
    private OnFilterListener listener;

    /**
     * Only this constructor sets isFloat and listener; the attribute-set form leaves isFloat false
     * and listener null, so taps there only log events.
     */
    public MapHeaderFilter(Context context, boolean isFloat, OnFilterListener listener) {
        super(context);
        this.isFloat = isFloat;
        this.listener = listener;
    }

    public MapHeaderFilter(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
    }

    public void typeTv(boolean flg) {
        if(conditionsResponse !=null) {
            if (typePopupWindow == null) {
                // Each ConditionInfo value and title becomes a SortItem; a null or empty mapType
                // gives an empty list.
                ArrayList<ConditionsResponse.ConditionInfo> typeList = conditionsResponse.mapType;
                ArrayList<SortItem> list = new ArrayList<>();
                if (typeList != null && typeList.size() > 0) {
                    for (int i = 0; i < typeList.size(); i++) {
                        list.add(new SortItem(typeList.get(i).value, typeList.get(i).title));
                    }
                }
                typePopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                    @Override
                    public void onClick(SortItem item) {
                        // Picking the already selected id does nothing, so onFilter is not
                        // repeated; e.g. choosing id 5 from the start sends onFilter(2, -1, 5).
                        if (item.id != mTypeId) {
                            mTypeId = item.id;
                            // The 全部 item resets the label to the 类型 caption instead of showing
                            // its own name.
                            if(item.name.equals("全部")) {
                                curTypeName="类型";
                                typeTv.setText(curTypeName);
                            } else {
                             curTypeName = item.name;
                                typeTv.setText(curTypeName);
                            }
                            if(listener!=null) {
                                listener.onFilter(type,mOrderId,mTypeId);
                            }
                        }
                    }
                    @Override
                    public void onDismiss() {
                        typeTv.setSelected(false);
                    }
                });
            }
            // The selected state marks the label while the list is open; onDismiss clears it.
            typeTv.setSelected(true);
            typePopupWindow.showAsDropDown(filterLine);

        }

    }
    @Click
    void typeTv() {
        // The inline bar asks the host to scroll (index 2) instead of opening the list itself.
        if (!isFloat && listener!=null) {
            listener.onTopScroll(2);
        }
        if (isFloat) {
            typeTv(false);
        }
        StatisticsManager.onEvent(getContext(), "map-screen");
    }



    public void sourceTv(boolean flg) {
        if(conditionsResponse !=null) {
            if (sourcePopupWindow == null) {
                ArrayList<ConditionsResponse.ConditionInfo> typeList = conditionsResponse.mapOriginal;
                ArrayList<SortItem> list = new ArrayList<>();
                if (typeList != null && typeList.size() > 0) {
                    for (int i = 0; i < typeList.size(); i++) {
                        list.add(new SortItem(typeList.get(i).value, typeList.get(i).title));
                    }
                }
                sourcePopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                    @Override
                    public void onClick(SortItem item) {
                        // Same repeat guard as the type list, keyed on mOrderId.
                        if (item.id != mOrderId) {
                            mOrderId = item.id;
                            if(item.name.equals("全部")) {
                                curSourceName="来源";
                                sourceTv.setText(curSourceName);
                            } else {
                                curSourceName = item.name;
                                sourceTv.setText(curSourceName);
                            }
                            if(listener!=null) {
                                listener.onFilter(type,mOrderId,mTypeId);
                            }
                        }
                    }
                    @Override
                    public void onDismiss() {
                        sourceTv.setSelected(false);
                    }
                });
            }
            sourceTv.setSelected(true);
            sourcePopupWindow.showAsDropDown(filterLine);
        }
    }

    @Click
    void sourceTv() {
        if (!isFloat && listener!=null) {
            listener.onTopScroll(3);
        }
        if (isFloat) {
            sourceTv(false);
        }
        StatisticsManager.onEvent(getContext(), "map-screen");
    }

    public void sortTv(boolean flg) {
        // The fixed list holds MAP_NEW_TYPE and MAP_HOT_TYPE and needs no condition data.
        if (mPopupWindow == null) {
            ArrayList<SortItem> list = new ArrayList<>();
            list.add(new SortItem(MAP_NEW_TYPE, "按时间"));
            list.add(new SortItem(MAP_HOT_TYPE, "按热度"));
            mPopupWindow = new SortPopupWindow(getContext(), list, new SortPopupWindow.SortPopupWindowListener() {
                @Override
                public void onClick(SortItem item) {
                    // No repeat check here: choosing the current sort again still calls onFilter.
                    type = item.id;
                    curSortName = item.name;
                    sortTv.setText(curSortName);
                    if(listener!=null) {
                        listener.onFilter(type,mOrderId,mTypeId);
                    }
                }

                @Override
                public void onDismiss() {
                    sortTv.setSelected(false);
                }
            });
        }
        sortTv.setSelected(true);
        mPopupWindow.showAsDropDown(filterLine);
    }

    @Click
    public void sortTv() {
        if (!isFloat && listener!=null) {
            listener.onTopScroll(1);
        }
        if (isFloat) {
            sortTv(false);
        }
        StatisticsManager.onEvent(getContext(), "map-rank");
    }



    /**
     * Lets a caller copy captions onto this bar; an argument that StringUtils.isEmpty accepts
     * leaves that label unchanged.
     */
    public void setNameStr(String typeName,String sourceName,String sortName) {

        if(!StringUtils.isEmpty(typeName)) {
            typeTv.setText(typeName);
        }
        if(!StringUtils.isEmpty(sourceName)) {
            sourceTv.setText(sourceName);
        }
        if(!StringUtils.isEmpty(sortName)) {
            sortTv.setText(sortName);
        }
    }

    public void loadConditionData() {
        ((MApi) MApiService_.getInstance_(getContext()).getApi()).getConditions().subscribe(new BaseResponseDataSubscriber<ConditionsResponse>() {
            @Override
            public void onDataResponse(ConditionsResponse res) {
                conditionsResponse = res;
            }
        });
    }

}
