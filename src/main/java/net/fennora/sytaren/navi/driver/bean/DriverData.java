/*
 * Holds the state shared between driving screens: one data object per screen kind, an order id, a
 * source class name and a stack of page ids to return to. setFrom pushes page ids, and
 * getFromNoPop and popFrom read them back last in, first out. Both reading methods return -1 on an
 * empty stack instead of throwing. Every other member is a public field paired with a getter and
 * setter that only read or assign it, so the field and its accessors are interchangeable.
 */
package net.fennora.sytaren.navi.driver.bean;

import androidx.annotation.NonNull;

import java.util.Stack;

import net.fennora.sytaren.amap3d.database.model.FootMarkModel;

/**
 * Bean描述: 驾驶页面各种状态的数据类
 */
public class DriverData {
    /**
     * Created eagerly and never reassigned in this class, so it stays non-null unless a caller
     * assigns null to the public field.
     */
    @NonNull
    public Stack<Integer> fromStack = new Stack<>();
    public String classFrom;
    /**
     * -1 means no order has been set; it stays so until setOrderId is called.
     */
    public int orderId = -1;
    public RouteSelectDriverData routeSelectDriverData;

    public ClickSelectDriverData getClickSelectDriverData() {
        return clickSelectDriverData;
    }

    public void setClickSelectDriverData(ClickSelectDriverData clickSelectDriverData) {
        this.clickSelectDriverData = clickSelectDriverData;
    }

    public ClickSelectDriverData clickSelectDriverData;

    public FootMarkModel getFootMarkModel() {
        return footMarkModel;
    }

    public void setFootMarkModel(FootMarkModel footMarkModel) {
        this.footMarkModel = footMarkModel;
    }

    public FootMarkModel footMarkModel;

    public TalkBackData getTalkBackData() {
        return talkBackData;
    }

    public void setTalkBackData(TalkBackData talkBackData) {
        this.talkBackData = talkBackData;
    }

    public TalkBackData talkBackData;

    public void setSearchResultDriverData(SearchResultDriverData searchResultData) {
        this.searchResultDriverData = searchResultData;
    }

    public SearchResultDriverData getSearchResultDriverData() {
        return searchResultDriverData;
    }

    public SearchResultDriverData searchResultDriverData;

    public void setNearbyDriverData(NearbyDriverData nearbyDriverData) {
        this.nearbyDriverData = nearbyDriverData;
    }

    public NearbyDriverData getNearbyDriverData() {
        return nearbyDriverData;
    }

    public NearbyDriverData nearbyDriverData;

    public void setNavigationDriverData(NavigationDriverData navigationDriverData) {
        this.navigationDriverData = navigationDriverData;
    }

    public NavigationDriverData getNavigationDriverData() {
        return navigationDriverData;
    }

    public NavigationDriverData navigationDriverData;

    public String getClassFrom() {
        return classFrom;
    }

    public void setClassFrom(String classFrom) {
        this.classFrom = classFrom;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public CommonDestinationDriverData getCommonDestinationDriverData() {
        return commonDestinationDriverData;
    }

    public void setCommonDestinationDriverData(CommonDestinationDriverData commonDestinationDriverData) {
        this.commonDestinationDriverData = commonDestinationDriverData;
    }

    public CommonDestinationDriverData commonDestinationDriverData;

    public RouteSelectDriverData getRouteSelectDriverData() {
        return routeSelectDriverData;
    }

    public void setRouteSelectDriverData(RouteSelectDriverData routeSelectDriverData) {
        this.routeSelectDriverData = routeSelectDriverData;
    }

    /**
     * 设置导航页面要回跳的页面ID
     */
    public void setFrom(int fromId) {
        // Duplicates are kept: after setFrom(3) and setFrom(5), popFrom returns 5, then 3, then
        // -1.
        fromStack.push(fromId);
    }

    /**
     * 获取导航页面要回跳的页面ID但是没有删除
     */
    public int getFromNoPop() {
        // Reads the top entry by index size - 1, like peek, but checks for empty first, so an
        // empty stack gives -1 instead of an EmptyStackException. With entries 3 then 5, it
        // returns 5 and both entries stay.
        return !fromStack.empty() ? fromStack.get(fromStack.size() - 1) : -1;
    }

    /**
     * 获取导航页面要回跳的页面ID, 并删除那个ID
     */
    public int popFrom() {
        // The empty check avoids Stack.pop's EmptyStackException. A pushed -1 and an empty stack
        // give the same result.
        return !fromStack.empty() ? fromStack.pop() : -1;
    }

}
