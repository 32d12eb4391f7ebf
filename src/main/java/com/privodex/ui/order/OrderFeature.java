/*
 * Maps a string key to the class names of five kinds of order UI components and builds those
 * components by reflection. When a key has no entry, fixed default class names are used instead.
 * Names are stored through register or the individual setters and read back through the
 * getOrder...ClassName getters. getOrderClassObject turns a name into an instance, which needs a
 * constructor taking (Context, String), and passes the key on to it. One shared instance, reached
 * through feature(), holds all five maps, so entries registered anywhere apply to every later
 * lookup.
 */
package com.privodex.ui.order;

import android.content.Context;

import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollLayout;
import com.privodex.ui.order.ui.OrderScrollView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class OrderFeature {

    /**
     * Each map holds one component kind and is keyed on its own, so a key may override one kind
     * and leave the others at their defaults.
     */
    private Map<String, String> mOrderLayoutClassNameMap = new HashMap();
    private Map<String, String> mOrderContentLayoutClassNameMap = new HashMap();
    private Map<String, String> mOrderScrollViewClassNameMap = new HashMap();
    private Map<String, String> mOrderScrollLayoutClassNameMap = new HashMap();
    private Map<String, String> mOrderItemLayoutClassNameMap = new HashMap();


    // Single-ton structure.
    public static OrderFeature feature() {
        // The holder class is initialized on the first call, so the JVM's class initialization
        // creates the instance lazily and only once.
        return Holder.SINGLETON_INSTANCE;
    }

    private static class Holder {
        public static final OrderFeature SINGLETON_INSTANCE = new OrderFeature();
    }


    /**
     * Each name is stored on its own, and a null name leaves any earlier entry or the default in
     * place; for example register("x", null, "a.B", null, null, null) changes only the content
     * layout class for "x".
     */
    public void register(String key,
                         String orderLayoutClassName,
                         String orderContentLayoutClassName,
                         String orderScrollViewClassName,
                         String orderScrollLayoutClassName,
                         String orderItemLayoutClassName) {

        setOrderLayoutClassName(key, orderLayoutClassName);
        setOrderContentLayoutClassName(key, orderContentLayoutClassName);
        setOrderScrollViewClassName(key, orderScrollViewClassName);
        setOrderScrollLayoutClassName(key, orderScrollLayoutClassName);
        setOrderItemLayoutClassName(key, orderItemLayoutClassName);

    }


    public void setOrderLayoutClassName(String key, String orderLayoutClassName) {
        // Null names are skipped, so the maps never hold a null value and get in the getters never
        // returns null.
        if (orderLayoutClassName != null) {
            mOrderLayoutClassNameMap.put(key, orderLayoutClassName);
        }
    }

    public void setOrderContentLayoutClassName(String key, String orderContentLayoutClassName) {
        if (orderContentLayoutClassName != null) {
            mOrderContentLayoutClassNameMap.put(key, orderContentLayoutClassName);
        }
    }

    public void setOrderScrollViewClassName(String key, String orderScrollViewClassName) {
        if (orderScrollViewClassName != null) {
            mOrderScrollViewClassNameMap.put(key, orderScrollViewClassName);
        }
    }

    public void setOrderScrollLayoutClassName(String key, String orderScrollLayoutClassName) {
        if (orderScrollLayoutClassName != null) {
            mOrderScrollLayoutClassNameMap.put(key, orderScrollLayoutClassName);
        }
    }

    public void setOrderItemLayoutClassName(String key, String orderItemLayoutClassName) {
        if (orderItemLayoutClassName != null) {
            mOrderItemLayoutClassNameMap.put(key, orderItemLayoutClassName);
        }
    }


    /**
     * These defaults are used for a null or unregistered key, and each named class needs an
     * accessible (Context, String) constructor to be built.
     */
    private String getDefaultOrderLayoutClassName() {
        return "com.privodex.ui.order.OrderLayout";
    }

    private String getDefaultOrderContentLayoutClassName() {
        return "com.privodex.ui.order.ui.OrderContentLayout";
    }

    private String getDefaultOrderScrollViewClassName() {
        return "com.privodex.ui.order.ui.OrderScrollView";
    }

    private String getDefaultOrderScrollLayoutClassName() {
        return "com.privodex.ui.order.ui.OrderScrollLayout";
    }

    private String getDefaultOrderItemLayoutClassName() {
        return "com.privodex.ui.order.ui.OrderItemLayout";
    }


    public String getOrderLayoutClassName(String key) {
        // A null key always gets the default, even if a setter stored an entry under null.
        if (key != null && mOrderLayoutClassNameMap.containsKey(key)) {
            return mOrderLayoutClassNameMap.get(key);
        }
        return getDefaultOrderLayoutClassName();
    }

    public String getOrderContentLayoutClassName(String key) {
        if (key != null && mOrderContentLayoutClassNameMap.containsKey(key)) {
            return mOrderContentLayoutClassNameMap.get(key);
        }
        return getDefaultOrderContentLayoutClassName();
    }

    public String getOrderScrollViewClassName(String key) {
        if (key != null && mOrderScrollViewClassNameMap.containsKey(key)) {
            return mOrderScrollViewClassNameMap.get(key);
        }
        return getDefaultOrderScrollViewClassName();
    }

    public String getOrderScrollLayoutClassName(String key) {
        if (key != null && mOrderScrollLayoutClassNameMap.containsKey(key)) {
            return mOrderScrollLayoutClassNameMap.get(key);
        }
        return getDefaultOrderScrollLayoutClassName();
    }

    public String getOrderItemLayoutClassName(String key) {
        if (key != null && mOrderItemLayoutClassNameMap.containsKey(key)) {
            return mOrderItemLayoutClassNameMap.get(key);
        }
        return getDefaultOrderItemLayoutClassName();
    }


    private Class getOrderClass(String orderClassName) {
        try {
            // Returns null after printing the stack trace when the name does not resolve to a
            // loadable class.
            Class _class = Class.forName(orderClassName);
            return _class;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    private Object getOrderClassObject(Context context, String key, String orderClassName) {
        // If the class was not found, orderClass is null, and the getDeclaredConstructor call
        // below throws; the catch turns that into a null result.
        Class orderClass = feature().getOrderClass(orderClassName);

        Constructor constructor = null;

        try {
            // Only a constructor declared with exactly (Context, String) parameters matches; a
            // class without one yields null.
            constructor = orderClass.getDeclaredConstructor(new Class<?>[]{Context.class, String.class});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Object orderLayoutObject = null;

        try {
            // The key is passed on so the built component can look up its own parts under the same
            // key, as OrderLayout does for its content layout; a failing constructor also leaves
            // the result null.
            orderLayoutObject = constructor.newInstance(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderLayoutObject;
    }


    public OrderLayout getOrderLayout(Context context, String key) {
        // A null result casts to null, while a built object of the wrong type throws
        // ClassCastException here.
        return (OrderLayout) getOrderClassObject(context, key, getOrderLayoutClassName(key));
    }

    public OrderContentLayout getOrderContentLayout(Context context, String key) {
        return (OrderContentLayout) getOrderClassObject(context, key, getOrderContentLayoutClassName(key));
    }

    public OrderScrollView getOrderScrollView(Context context, String key) {
        return (OrderScrollView) getOrderClassObject(context, key, getOrderScrollViewClassName(key));
    }

    public OrderScrollLayout getOrderScrollLayout(Context context, String key) {
        return (OrderScrollLayout) getOrderClassObject(context, key, getOrderScrollLayoutClassName(key));
    }

    public OrderItemLayout getOrderItemLayout(Context context, String key) {
        return (OrderItemLayout) getOrderClassObject(context, key, getOrderItemLayoutClassName(key));
    }

}
