package com.belvirix.entity;

/**
 * What the server answers to a new milestone: the same fields as a new diary.
 */
public class NewMemorialEntity extends NewDiaryEntity {
}
