/*
 * Holds just the id and display name of the logged-in user as a plain mutable bean, with no checks
 * on either value.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * 登录用户的联系信息，交给 eclass 部分建立当前用户
 */
public class ContactDTO {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
