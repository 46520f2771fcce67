package com.mideto.group.bean.http

/**
 * Reply of the invite call; the server sends no fields that are read.
 */
class GroupInviteResponse
