package com.mideto.group.bean.http

import com.mideto.group.bean.Group

//房间信息
class GroupInfoResponse(val room: Group)
