// Stand-in for the Bmob SDK (not runnable here): only the type UpdateImpl refers to.
package cn.bmob.v3.update;

public class UpdateResponse {
}
