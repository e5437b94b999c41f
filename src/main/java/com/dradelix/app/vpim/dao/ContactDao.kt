package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ContactDao {
    @Query("select * from contacts")
    fun getAll(): List<ContactEntity>

    /**
     * Returns null when no contact has this email.
     */
    @Query("select * from contacts where email == :email")
    fun findByEmail(email: String): ContactEntity?

    /**
     * REPLACE makes inserting an existing email overwrite that contact.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: ContactEntity): Unit

    /**
     * Update and delete match rows by the email key. Without a matching row they change nothing.
     */
    @Update
    fun update(contact: ContactEntity): Unit

    @Delete
    fun delete(contact: ContactEntity): Unit

    @Query("delete from contacts")
    fun deleteAll()

    @Query("DELETE FROM CONTACTS WHERE email == :email")
    fun deleteByEmail(email: String): Unit

    /**
     * Emits the whole list again, sorted by email, after any change to contacts.
     */
    @Query("select * from contacts order by email ASC")
    fun observeAll(): LiveData<List<ContactEntity>>
}
