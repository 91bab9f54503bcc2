/*
 * Adds nothing to MyEvaluationAdapter; it takes the same evaluation list and binds identical rows
 * under a separate type.
 */
package com.cyranex.adapter;

import android.content.Context;

import com.cyranex.bean.MyEvaluationBean;

import java.util.List;

/**
 * 车主资料页的评价列表，行与“我的评价”相同
 */
public class OwnerEvaluationAdapter extends MyEvaluationAdapter {

    public OwnerEvaluationAdapter(Context context, List<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2> list) {
        super(context, list);
    }
}
