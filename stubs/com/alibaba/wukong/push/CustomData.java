// Stand-in for the IM SDK's custom push payload.
package com.alibaba.wukong.push;

public class CustomData {
}
