/*
 * Adds no fields to MsgResult, only its own serialization id.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * 微课资料列表的应答 {success, msg}
 */
public class CourseMaterialResult extends MsgResult {

    private static final long serialVersionUID = 1L;
}
