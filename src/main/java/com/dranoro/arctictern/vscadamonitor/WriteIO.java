/*
 * Callback pair reporting a keyed write's success or error code.
 */
package com.dranoro.arctictern.vscadamonitor;

public interface WriteIO {
	// 写成功
	void ok(String key);

	// 操作错误
	void error(String code);
}
