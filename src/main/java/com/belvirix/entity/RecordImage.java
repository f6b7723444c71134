package com.belvirix.entity;

import com.belvirix.information.image.InformationItem;

/**
 * A record or advertisement image the server lists: the same fields as an information image.
 */
public class RecordImage extends InformationItem {
}
