/*
 * Response body that carries only the room as a Group.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.Group

class GroupIntoResponse(val room: Group)
