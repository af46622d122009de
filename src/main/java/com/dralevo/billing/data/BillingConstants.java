/*
 * Loads the product catalog from nbb_billing_skus.xml into an ordered map of NbbSku keyed by
 * product id, and serves it as lists of ids. The shared instance is built on the first getInstance
 * call. The XML parser calls back per element, and only item elements carrying both an attribute
 * and an active attribute become entries. The three getters walk the map in insertion order.
 */
package com.dralevo.billing.data;

import android.content.Context;

import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbXmlParser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;

public class BillingConstants {

    private static BillingConstants instance;
    public static final String SUBS = "subs";
    public static final String ONETIME_NOT_CONSUMABLE = "one_time_not_consumable";
    public static final String ONETIME_CONSUMABLE = "one_time_consumable";
    /**
     * Keyed by the item's raw text content, which is not trimmed. A repeated id replaces the
     * earlier NbbSku but keeps its first position, since LinkedHashMap does not reorder on
     * re-insert.
     */
    public final LinkedHashMap<String, NbbSku> NBB_SKU_LINKED_HASHMAP = new LinkedHashMap<>();

    private BillingConstants(final Context context) {
        NbbXmlParser.parseXml(context,
                "nbb_billing_skus.xml", new NbbXmlParser.OnParseElementListener() {
                    @Override
                    public void onParseElement(Element element) {
                        String content = element.getTextContent();

                        // Only item tags are catalog entries; any other element passed in is
                        // ignored.
                        if( !element.getTagName().equalsIgnoreCase("item") ) return;
                        if( !element.hasAttribute("attribute")
                                || !element.hasAttribute("active")) {
                            return;
                        }

                        String attribute = element.getAttribute("attribute");
                        String period = "";
                        // Only subscriptions carry a period. A subscription item without one gets
                        // 1m, and every other kind keeps an empty string.
                        if( attribute.equalsIgnoreCase(SUBS) ) {
                            // default to 1m
                            period = element.hasAttribute("period") ? element.getAttribute("period") : "1m";
                        }
                        String active = element.getAttribute("active");
                        // Missing flags default to the string false, so NbbSku's recommended and
                        // limited-time checks get a value here.
                        String recommended = element.hasAttribute("recommended") ? element.getAttribute("recommended") : "false";
                        String limited_time = element.hasAttribute("limited_time") ? element.getAttribute("limited_time") : "false";

                        NbbSku sku = new NbbSku(attribute, period, active, content, recommended, limited_time);

                        NBB_SKU_LINKED_HASHMAP.put(content, sku);
                    }

                    @Override
                    public void onParseComment(Comment comment) {
                        NbbLog.i("Comment content: " + comment.getTextContent());
                    }
                }
        );
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * they pass.
     */
    public static BillingConstants getInstance(Context context) {
        if (instance == null) {
            instance = new BillingConstants(context);
        }
        return instance;
    }

    public List<String> getSubsSkus() {
        List<String> subsSkus = new LinkedList<>();

        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            if (sku.isSubs()) {
                subsSkus.add(sku.sku);
            }
        }

        return subsSkus;
    }

    /**
     * An item whose attribute is neither subs nor a one-time kind appears only in getSkus, not
     * here or in getSubsSkus.
     */
    public List<String> getInAppSkus() {
        List<String> inAppSkus = new LinkedList<>();

        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            if (sku.isInApp()) {
                inAppSkus.add(sku.sku);
            }
        }

        return inAppSkus;
    }

    public List<String> getSkus() {
        List<String> skus = new LinkedList<>();

        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            skus.add(sku.sku);
        }

        return skus;
    }
}
