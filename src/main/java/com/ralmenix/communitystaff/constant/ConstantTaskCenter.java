/*
 * Supplies fixed label lists for the task-list filters. The order-state list depends on the bill
 * category, while the reply-state and service-type lists never change.
 */
package com.ralmenix.communitystaff.constant;

import java.util.Arrays;
import java.util.List;

public class ConstantTaskCenter {

    /**
     * 订单状态筛选项，标签与 BaseFragment.parseState 一致
     * @param billCategory 1 报修 2 投诉
     */
    public static List<String> getAllStates(int billCategory) {
        // Any category other than 1, not only 2, gets the shorter six-label list, which lacks 待付款
        // and 待确认. Arrays.asList gives fixed-size lists, so callers cannot add or remove labels.
        if (billCategory == 1) {
            return Arrays.asList("全部", "待付款", "待分配", "待处理", "处理中", "待确认", "订单成功", "订单关闭");
        }
        return Arrays.asList("全部", "待分配", "待处理", "处理中", "订单成功", "订单关闭");
    }

    public static List<String> getReplyStates() {
        return Arrays.asList("全部", "未回复", "已回复");
    }

    public static List<String> getAllServiceType() {
        return Arrays.asList("全部", "上门服务", "物业投诉");
    }
}
