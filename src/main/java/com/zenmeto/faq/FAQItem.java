package com.zenmeto.faq;

import java.util.ArrayList;

/**
 * Gson target for the FAQ response (API_FAQ): status, message and the question/answer pairs.
 */
class FAQItem {

    /**
     * Defaults hold only when a key is absent from the JSON. A JSON null overwrites them.
     */
    public String status = "";
    public String message = "";
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String question, answer;
    }
}
