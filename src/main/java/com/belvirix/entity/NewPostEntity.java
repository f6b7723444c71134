package com.belvirix.entity;

/**
 * The reply to a new post; the app reads nothing from it.
 */
public class NewPostEntity {
}
