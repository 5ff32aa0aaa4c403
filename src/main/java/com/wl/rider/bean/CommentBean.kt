/*
 * Pairs a list of comment strings with one Int commentValue.
 */
package com.wl.rider.bean

data class CommentBean(val commentList:List<String>,val commentValue: Int)
