/*
 * Same shape as MsgResult, with only its own serialization id.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * 微课列表的应答 {success, msg}
 */
public class CourseResult extends MsgResult {

    private static final long serialVersionUID = 1L;
}
