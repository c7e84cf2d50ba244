package cn.pelderel.app.api.protocol.core.generator;

/**
 * 
 * @类名 ICMDGenerator
 * @功能描述	cmd生成器
 */
public interface ICMDGenerator {
	/**
	 * 生成cmd
	 * @return
	 */
    String  createCMD();
}
