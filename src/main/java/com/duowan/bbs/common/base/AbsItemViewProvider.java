package com.duowan.bbs.common.base;

/**
 * 论坛里的 MultiType binder 基类，与盒子的 AbsItemViewProvider 相同：子类在 resId() 给出布局，
 * 在 newInstance() 创建 holder（AbsViewHolder）。
 */
public abstract class AbsItemViewProvider<T, V extends com.quadavan.mwbox.common.base.AbsItemViewProvider.AbsViewHolder<T>>
        extends com.quadavan.mwbox.common.base.AbsItemViewProvider<T, V> {
}
