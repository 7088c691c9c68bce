package com.galrorio.net.util.tree;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定 在Bean 的 Id 字段上面 
 */

@Target(ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
	
}
