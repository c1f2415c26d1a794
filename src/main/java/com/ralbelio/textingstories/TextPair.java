/*
 * Holds a public, mutable pair of title and body text.
 */
package com.ralbelio.textingstories;

public final class TextPair {

    public String title,body;
    public TextPair(String name, String title,String body) {
        this.title = title;
        this.body=body;
    }

}
