// Stand-in for the Play in-app billing helper's SKU details, not the real one. There is no store
// catalogue: the title and description are made from the words of the SKU's name, and the price is
// a neutral text, not a real price.
package com.inapp.billing.iab.util;

public class SkuDetails {

    private final String title;
    private final String description;

    SkuDetails(String sku) {
        String[] words = sku.split("_");
        StringBuilder titleText = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (titleText.length() > 0) titleText.append(' ');
            titleText.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        title = titleText.toString();
        description = String.join(" ", words);
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return "Buy";
    }

    public String getTitle() {
        return title;
    }
}
