package com.zaltatro.sdk.common;

import java.io.Serializable;

/**
 * Marker of the protocol entities (parsed answers of the music server).
 */
public interface PtcBaseEntity extends Serializable {
}
