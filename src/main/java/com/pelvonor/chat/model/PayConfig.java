package com.pelvonor.chat.model;

/**
 * Payment configuration of the quick-recharge sheet. The sheet keeps a field of this type but reads
 * nothing from it, so it holds no values here.
 */
public class PayConfig {
}
