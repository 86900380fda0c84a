package com.jaltalor.soda.common;

/**
 * Base of the server's list queries. RoleQuery extends it; the client pages none of its lists.
 */
public class PagedQuery {
}
