/*
 * Data holder for one configuration section: its name plus its list of name-value entries.
 */
package com.pelranor.mxpush;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
//段信息
class ConfSecInfoDef
{
    String strSection;												//段名称
    List<ConfNameInfoDef>  vcConfNameInfo;							//属性-值
}
