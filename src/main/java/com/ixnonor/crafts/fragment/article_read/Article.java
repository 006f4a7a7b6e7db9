/*
 * An immutable feed entry: every field is final and set once by the constructor. description has
 * no getter, so only the id, image, title and author are read out.
 */
package com.ixnonor.crafts.fragment.article_read;

/**
 * One entry of the article feed.
 */
public class Article {
    private final String author;
    private final String title;
    private final int id;
    private final String image;
    private final String description;

    public Article(String author, String title, int id, String image, String description) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
